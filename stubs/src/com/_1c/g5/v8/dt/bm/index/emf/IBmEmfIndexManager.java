package com._1c.g5.v8.dt.bm.index.emf;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: the indexes of the projects' model objects.
 */
public interface IBmEmfIndexManager
{
    /** @return the index of the project */
    IBmEmfIndexProvider getEmfIndexProvider(IProject project);
}
