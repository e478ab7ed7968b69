package com._1c.g5.v8.dt.bsl.bm;

import com._1c.g5.v8.bm.core.IBmExternalUriResolver;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Stand-in for the host IDE: the BSL modules of a project's model store, loaded from their files
 * and kept until removed.
 */
public class BslBmLinkProvider
    implements IBmExternalUriResolver
{
    private final ResourceSet resourceSet = new ResourceSetImpl();

    /** @return the loaded resource of the module's URI */
    public synchronized Resource getResource(URI uri)
    {
        return resourceSet.getResource(uri.trimFragment(), true);
    }

    /** @return the object of the URI if its module is loaded, or null */
    public synchronized EObject getObject(URI uri)
    {
        Resource resource = resourceSet.getResource(uri.trimFragment(), false);
        return resource == null || !uri.hasFragment() ? null : resource.getEObject(uri.fragment());
    }

    /** Unloads the module of the URI. */
    public synchronized void remove(URI uri)
    {
        Resource resource = resourceSet.getResource(uri.trimFragment(), false);
        if (resource != null)
        {
            resource.unload();
            resourceSet.getResources().remove(resource);
        }
    }
}
