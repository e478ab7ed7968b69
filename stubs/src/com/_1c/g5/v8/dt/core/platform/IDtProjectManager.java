package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: the projects the host builds.
 */
public interface IDtProjectManager
{
    /** @return the host's project of the workspace project, or null */
    IDtProject getDtProject(IProject project);
}
