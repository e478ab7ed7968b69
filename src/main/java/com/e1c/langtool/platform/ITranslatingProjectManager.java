package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * The translation configuration of workspace projects; a service of the program that loads the
 * plug-in.
 */
public interface ITranslatingProjectManager
{
    /** @return the translating project of the workspace project, or null */
    ITranslatingProject getProject(IProject project);
}
