/*
 * Carries one translation session: the translated project, a translation reader taken once for the
 * source project's workspace project, and session caches keyed by class. Both lookups end in that
 * reader; getOptionalTranslation first turns an object's feature value into a context key.
 * Services come from the OSGi registry through this bundle's context on each use rather than by
 * injection. dispose clears each cache and then drops them all, so a later getCache builds new
 * instances.
 */
package com.e1c.langtool.v8.dt.translator;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage.Type;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The translation session of a source project into a translated project: looks translations up in
 * the source project's storages and holds the session's caches.
 */
public class ProjectTranslationProvider
    implements IProjectTranslationProvider
{
    private final ITranslatedV8Project project;

    private final IProjectTranslationReader reader;

    /**
     * One instance per cache class; the concurrent map lets threads of one session ask for the
     * same cache and share the instance that computeIfAbsent stores.
     */
    private final Map<Class<?>, SessionCache> caches = new ConcurrentHashMap<>();

    protected ProjectTranslationProvider(ITranslatedV8Project project)
    {
        this.project = project;
        // The reader is fixed here, so the session reads the source project's storages as they are
        // known at creation.
        this.reader = service(ITranslationStorageManager.class).getTranslationReader(
            project.getSourceProject().getProject());
    }

    public static ProjectTranslationProvider create(ITranslatedV8Project project)
    {
        return new ProjectTranslationProvider(project);
    }

    @Override
    public ITranslatedV8Project getProject()
    {
        return project;
    }

    @Override
    public String getTranslation(EObject source, ContextTranslationKey key, TranslateLanguage language)
    {
        // The source object plays no part here: the key alone goes to the reader, and with no
        // storage types given every storage is searched.
        return getStoredTranslation(key, language);
    }

    @Override
    public Optional<String> getOptionalTranslation(EObject source, EFeatureSettings settings,
        TranslateLanguage language)
    {
        FeatureKey featureKey = service(ITranslationFeatureKeyProvider.class).getFeatureKey(source, settings);
        Object value = source.eGet(settings.getEFeature());
        // A missing feature key or an unset value gives an empty Optional. Otherwise the value's
        // toString becomes the key's text; for example a name value Price gives a key whose text
        // is Price.
        if (featureKey == null || value == null)
            return Optional.empty();
        ContextTranslationKey key = new ContextTranslationKeyImpl(
            service(IResourceLookup.class).getPlatformResource(source), featureKey, settings, value.toString());
        return Optional.ofNullable(getTranslation(source, key, language));
    }

    @Override
    public String getStoredTranslation(TranslationKey key, TranslateLanguage language, Type... types)
    {
        return reader.getStoredTranslation(key, language, types);
    }

    @Override
    public <T extends SessionCache> T getCache(Class<T> type)
    {
        // The cache class needs a no-argument constructor this class can call; a reflective
        // failure is rethrown as IllegalStateException from inside computeIfAbsent, and nothing is
        // stored for that class.
        return type.cast(caches.computeIfAbsent(type, key -> {
            try
            {
                return type.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** Clears the session's caches. */
    public void dispose()
    {
        caches.values().forEach(SessionCache::clear);
        caches.clear();
    }

    private static <T> T service(Class<T> type)
    {
        BundleContext context = FrameworkUtil.getBundle(ProjectTranslationProvider.class).getBundleContext();
        // The reference is looked up anew on each call through this class's bundle, so the bundle
        // must be started for its context to exist.
        return context.getService(context.getServiceReference(type));
    }
}
