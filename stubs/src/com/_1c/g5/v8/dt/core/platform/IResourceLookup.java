package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the workspace resources of model objects.
 */
public interface IResourceLookup
{
    /** @return the workspace project of the object's resource, or null */
    IProject getProject(EObject object);

    /** @return the workspace file of the object's resource, or null */
    IFile getPlatformResource(EObject object);

    /** @return the workspace file of the {@code platform:/resource} URI, or null */
    IFile getPlatformResource(URI uri);
}
