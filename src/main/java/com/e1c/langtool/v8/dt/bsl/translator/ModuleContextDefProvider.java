/*
 * Caches the ContextDef of the module held in an EMF resource, keeping the result in an adapter
 * attached to that resource. On the first request the root object is checked. If it is a Module,
 * the context def comes from the module's BM index entry, falling back to the module's own.
 * Otherwise, or when nothing is found, a new empty BslContextDef is used. Later calls return the
 * adapter's value until clearCache removes the adapter, and the next call then computes it again.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslContextDef;
import com._1c.g5.v8.dt.bsl.model.BslContextDefFactory;
import com._1c.g5.v8.dt.bsl.model.BslIndexPackage;
import com._1c.g5.v8.dt.bsl.model.ModuleContextDefIndex;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Cache for ContextDef of module
 *
 */
@Singleton
public class ModuleContextDefProvider
{

    @Inject 
    private IResourceLookup resourceLookup;
    @Inject
    private IBmModelManager modelManager;
    @Inject
    private INamingService namingService;
    
    public ModuleContextDefProvider()
    {
        super();
    }

    public ContextDef getContextDef(EObject object)
    {
        // A null object fails the assertion. An object detached from any resource fails the next
        // assertion, on its resource.
        Assert.isNotNull(object);
        return getContextDef(object.eResource());
    }
    
    public ContextDef getContextDef(Resource resource)
    {
        Assert.isNotNull(resource);

        // The lookup matches through isAdapterForType, so only a ContextDefAdapter is found.
        ContextDefAdapter adapter = (ContextDefAdapter)EcoreUtil.getExistingAdapter(resource,
            ContextDefAdapter.class);

        if (adapter == null)
        {
            ContextDef contextDef = null;
            if (!resource.getContents().isEmpty()
                && resource.getContents().get(0) instanceof com._1c.g5.v8.dt.bsl.model.Module)
            {
                com._1c.g5.v8.dt.bsl.model.Module module =
                    (com._1c.g5.v8.dt.bsl.model.Module)resource.getContents().get(0);
                contextDef = getContextDef(module);
            }
            
            // The result is never null: an empty BslContextDef stands in, so callers such as
            // MethodNameProvider can search its methods without checks.
            if (contextDef == null)
            {
                contextDef = BslContextDefFactory.eINSTANCE.createBslContextDef();
            }
            
            adapter = new ContextDefAdapter(contextDef);
            // Once the adapter is attached, the computed value lives as long as the resource or
            // until clearCache removes it.
            resource.eAdapters().add(adapter);
        }
        
        return adapter.getContextDef();
    }

    public void clearCache(Resource resource)
    {
        Assert.isNotNull(resource);
        ContextDefAdapter adapter = (ContextDefAdapter)EcoreUtil.getExistingAdapter(resource,
            ContextDefAdapter.class);

        if (adapter != null)
        {
            // After the adapter is removed, the next getContextDef call rebuilds the value from
            // the index or the module.
            resource.eAdapters().remove(adapter);
        }
    }

    protected ContextDef getContextDef(com._1c.g5.v8.dt.bsl.model.Module module)
    {
        IProject project = resourceLookup.getProject(module);
        ContextDef contextDef = null;
        URI moduleUri = EcoreUtil.getURI(module);
        // context def stored in the module index of the BM model
        EObject indexedContextDef = modelManager.executeReadOnlyTask(project, bmTask -> {
            // The index object's FQN is derived from the module URI, and the lookup runs inside a
            // read-only task on the module's project.
            ModuleContextDefIndex index = (ModuleContextDefIndex)bmTask.getTopObjectByFqn(
                namingService.getDependentObjectFqnAsString(moduleUri, BslIndexPackage.Literals.MODULE_CONTEXT_DEF_INDEX));
            if (index == null)
            {
                return null;
            }
            return index.getContextDef();
        });
                
        // The indexed value is used only if it is a BslContextDef that has been resolved.
        // Otherwise the module's own context def is returned, which may be null and is then
        // replaced by the caller.
        if (indexedContextDef instanceof BslContextDef && !indexedContextDef.eIsProxy())
        {
            contextDef = (ContextDef)indexedContextDef;
        }
        else
        {
            contextDef = module.getContextDef();
        }
        return contextDef;
    }
    
    private final class ContextDefAdapter extends AdapterImpl
    {
        private final ContextDef contextDef;

        public ContextDefAdapter( ContextDef contextDef)
        {
            super();
            this.contextDef = contextDef;
        }

        public ContextDef getContextDef()
        {
            return contextDef;
        }

        @Override
        public boolean isAdapterForType(Object type)
        {
             // Matches only the adapter's own runtime class, which is the class passed by the
             // lookups above.
             if (type == null ||type != ContextDefAdapter.this.getClass())
            {
                return false;
            }
            return true;
        }
        
    }
}
