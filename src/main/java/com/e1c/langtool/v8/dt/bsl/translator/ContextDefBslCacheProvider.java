package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.v8.dt.ContextDefCacheCleaner;
import com.e1c.langtool.v8.dt.IContextDefCacheProviderCleanable;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

@Singleton
public class ContextDefBslCacheProvider
    implements RemovalListener<Pair<IProject, Boolean>, ContextDefCache>, IContextDefCacheProviderCleanable
{

    private static final long EXPARATION_MINUTES = 10;
    @Inject
    private IResourceLookup resourceLookup; 
    @Inject
    private Provider<ContextDefCache> fContextDefCacheProvider ;

    /**
     * Built in a field initializer that passes this as the removal listener, so onRemoval is
     * called for expired and invalidated entries alike.
     */
    private final Cache<Pair<IProject, Boolean>, ContextDefCache> cache = newCache();
    private final ContextDefCacheCleaner cacheCleaner = new ContextDefCacheCleaner();
    
    public ContextDefCache getContextDefCache(EObject context, boolean russianPragma)
    {
        // An object that belongs to no project gets null rather than an exception.
        IProject project = resourceLookup.getProject(context);
        if (project == null)
        {
            return null;
        }

        Pair<IProject, Boolean> key = new Pair<>(project, russianPragma);
        try
        {
	        // Guava runs the loader only on a miss and makes concurrent callers for the same key
	        // wait for it. The instance is therefore initialized with the first caller's context
	        // object and reused by later callers with the same project and flag.
	        return cache.get(key, () -> {
	            ContextDefCache contextDef = fContextDefCacheProvider.get();
	            contextDef.initialize(context, russianPragma);
	            cacheCleaner.init(this, project, russianPragma);
	            return contextDef;
	        });
        }
        catch (ExecutionException e)
        {
            // A checked exception from the loader arrives wrapped here; it is logged, nothing is
            // stored, and the next call for the key tries to load again.
            BslPlugin.logError(e);
            return null;
        }
    }

    @Override
    public void onRemoval(RemovalNotification<Pair<IProject, Boolean>, ContextDefCache> notification)
    {
        // The cleaner is disposed by project alone, since only the project half of the key is
        // passed.
        cacheCleaner.dispose(notification.getKey().getKey());
        notification.getValue().clear();
    }

    public void clearCache(IProject project, boolean russianPragma)
    {
        Pair<IProject, Boolean> key = new Pair<>(project, russianPragma);
        // Invalidating an existing entry fires onRemoval; an absent key has no effect.
        cache.invalidate(key);
    }
    
    private Cache<Pair<IProject, Boolean>, ContextDefCache> newCache()
    {
        // Expiry counts from the last read or write. Guava evicts lazily during other cache
        // operations, so removal may happen somewhat after ten minutes.
        return CacheBuilder.newBuilder() //
            .expireAfterAccess(EXPARATION_MINUTES, TimeUnit.MINUTES)
            .removalListener(this)
            .build();
    }

}
