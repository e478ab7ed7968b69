package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: a project the host builds.
 */
public interface IDtProject
{
    IProject getWorkspaceProject();
}
