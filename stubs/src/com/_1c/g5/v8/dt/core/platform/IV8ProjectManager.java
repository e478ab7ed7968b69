package com._1c.g5.v8.dt.core.platform;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the configuration projects of the workspace.
 */
public interface IV8ProjectManager
{
    /** @return the project of the object's resource, or null */
    IV8Project getProject(EObject object);

    IV8Project getProject(IProject project);

    /** @return the configuration projects of the workspace */
    Collection<IV8Project> getProjects();
}
