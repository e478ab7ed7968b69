package com._1c.g5.v8.dt.bm.xtext;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Stand-in for the host IDE: the resource sets in which a project's modules are loaded.
 */
public class BmAwareResourceSetProvider
{
    public ResourceSet get(IProject project)
    {
        return new ResourceSetImpl();
    }
}
