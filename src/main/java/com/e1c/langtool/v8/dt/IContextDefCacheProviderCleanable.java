package com.e1c.langtool.v8.dt;

import org.eclipse.core.resources.IProject;

/**
 * A cache of the platform's context definitions per project, to clear when they change.
 */
public interface IContextDefCacheProviderCleanable
{
    void clearCache(IProject project, boolean russianPragma);
}
