package com.e1c.langtool.v8.dt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Clears a project's cache of context definitions when the project closes, is deleted or its
 * configuration changes.
 */
public class ContextDefCacheCleaner
{
    private final Map<IProject, IResourceChangeListener> listeners = new ConcurrentHashMap<>();

    /** Starts watching the project for the owner's cache of the script variant. */
    public void init(IContextDefCacheProviderCleanable owner, IProject project, boolean russianPragma)
    {
        IResourceChangeListener listener = event -> {
            if (event.getResource() == project
                || event.getDelta() != null && event.getDelta().findMember(project.getFullPath()) != null)
                owner.clearCache(project, russianPragma);
        };
        dispose(project);
        listeners.put(project, listener);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener,
            IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
    }

    /** Stops watching the project. */
    public void dispose(IProject project)
    {
        IResourceChangeListener listener = listeners.remove(project);
        if (listener != null)
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    }
}
