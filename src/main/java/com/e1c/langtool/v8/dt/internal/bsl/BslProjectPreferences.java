/*
 * Caches TranslatorProperties and CollectorProperties per project. They are read lazily from the
 * project-scope node com.e1c.langtool.v8.dt.bsl and its translatorProperties and
 * collectorProperties children. On first use the getters fill the cache and register this object
 * and the inner node listener on the nodes they read. Later value changes are then re-read into
 * the cached objects in place, added nodes trigger a reload, and removed nodes drop the entries.
 * One read-write lock guards both maps. activate registers the workspace listener that drops a
 * project's entries before it is closed or deleted.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.google.common.collect.Maps;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.INodeChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.NodeChangeEvent;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.osgi.service.prefs.Preferences;

@Singleton
public class BslProjectPreferences implements BslPreferences, IPreferenceChangeListener
{
    /**
     * Names of the child nodes under the plugin node; preferenceChange and the node listener match
     * event node names against them.
     */
    public static final String TRANSLATOR_PROPERTIES_NODE = "translatorProperties"; //$NON-NLS-1$
    public static final String COLLECTOR_PROPERTIES_NODE = "collectorProperties"; //$NON-NLS-1$

    /**
     * Cached values are shared objects that listeners update in place, so a caller holding one
     * sees later preference changes.
     */
    private Map<IProject, TranslatorProperties> translatorProperties = Maps.newHashMap();
    private Map<IProject, CollectorProperties> collectorProperties = Maps.newHashMap();
    /**
     * Guards both maps, not only translatorProperties; every method that touches either map takes
     * it.
     */
    private ReentrantReadWriteLock readWriteLockForTranslatorProperties = new ReentrantReadWriteLock();

    private IResourceChangeListener projectChangeListener = new ProjectChangeListener();
    private INodeChangeListener nodeChangeListener = new NodeChangeListener();

    /**
     * Must run before projects are closed or deleted for their entries to be dropped; only
     * PRE_DELETE and PRE_CLOSE events reach the listener.
     */
    public void activate()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(projectChangeListener,
            IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE);
    }

    public void deactivate()
    {
        // The workspace may already be closed at shutdown, and the IllegalStateException that
        // getWorkspace then throws is ignored.
        try
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectChangeListener);
        }
        catch (IllegalStateException e)
        {
            // ignore
        }
    }

    @Override
    public TranslatorProperties getTranslatorProperties(IProject p)
    {
        // Read on many data - write on few data
        ReadLock rl = this.readWriteLockForTranslatorProperties.readLock();
        // A cached value is returned under the shared read lock, which many threads can hold at
        // once.
        try
        {
            rl.lock();
            TranslatorProperties trp = this.translatorProperties.get(p);
            if (trp != null)
                return trp;
        }
        finally
        {
            rl.unlock();
        }

        // A miss releases the read lock before taking the write lock, because a
        // ReentrantReadWriteLock cannot upgrade a held read lock and would deadlock.
        WriteLock wl = this.readWriteLockForTranslatorProperties.writeLock();
        try
        {
            wl.lock();
            // Another thread may have cached the project's properties since the read above.
            if (this.translatorProperties.containsKey(p))
                return this.translatorProperties.get(p);

            ProjectScope projectScope = new ProjectScope(p);

            IEclipsePreferences preferences = projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$

            TranslatorProperties translatorProperties = new TranslatorProperties(p);
            // When the plugin node is null, the freshly built properties are cached without
            // reading anything.
            if (preferences != null)
            {
                // node() creates the child if it is absent. The change listener goes on both the
                // plugin node and the child, and the node listener on the plugin node, so adding
                // or removing the child is also seen.
                IEclipsePreferences propNode = (IEclipsePreferences)preferences.node(TRANSLATOR_PROPERTIES_NODE);
                addPreferenceChangeListener(preferences);
                addNodeChangeListener(preferences);

                translatorProperties.read(propNode);
                addPreferenceChangeListener(propNode);
            }
            // Caching even unread defaults keeps later calls away from the preference store until
            // the entry is removed.
            this.translatorProperties.put(p, translatorProperties);
            return translatorProperties;
        }
        finally
        {
            wl.unlock();
        }
    }

    @Override
    public CollectorProperties getCollectorProperties(IProject p)
    {
        // Read on many data - write on few data
        ReadLock rl = this.readWriteLockForTranslatorProperties.readLock();
        try
        {
            rl.lock();
            CollectorProperties cpr = this.collectorProperties.get(p);
            if (cpr != null)
                return cpr;
        }
        finally
        {
            rl.unlock();
        }

        WriteLock wl = this.readWriteLockForTranslatorProperties.writeLock();
        try
        {
            wl.lock();
            // Rechecked under the write lock, as in getTranslatorProperties, because another
            // thread may have filled the entry in the meantime.
            if (this.collectorProperties.containsKey(p))
                return this.collectorProperties.get(p);

            ProjectScope projectScope = new ProjectScope(p);

            IEclipsePreferences preferences = projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$

            // Mirrors getTranslatorProperties, but reads the collectorProperties child into a
            // CollectorProperties.
            CollectorProperties collectorPropertiesValue = new CollectorProperties(p);
            if (preferences != null)
            {
                IEclipsePreferences propNode = (IEclipsePreferences)preferences.node(COLLECTOR_PROPERTIES_NODE);
                addPreferenceChangeListener(preferences);
                addNodeChangeListener(preferences);

                collectorPropertiesValue.read(propNode);
                addPreferenceChangeListener(propNode);
            }
            this.collectorProperties.put(p, collectorPropertiesValue);
            return collectorPropertiesValue;
        }
        finally
        {
            wl.unlock();
        }
    }


    /**
     * Receives value changes from the plugin node and both children, but acts only on events whose
     * node is named translatorProperties or collectorProperties.
     */
    @Override
    public void preferenceChange(PreferenceChangeEvent event)
    {
        // Проверим на изменение свойств переводчика, при этом изменении имеем новые данные, которые запишем в кеш
        if (event.getNode().name().equals(TRANSLATOR_PROPERTIES_NODE)
            || event.getNode().name().equals(COLLECTOR_PROPERTIES_NODE))
        {
            // A project-scope path looks like
            // /project/MyProject/com.e1c.langtool.v8.dt.bsl/translatorProperties. Splitting on "/"
            // gives an empty first element, then "project", then the project name at index 2, so
            // shorter paths are ignored.
            String[] path = event.getNode().absolutePath().split("/"); //$NON-NLS-1$
            if (path.length < 3)
                return;

            String projectName = path[2];

            if (StringUtils.isNotEmpty(projectName))
            {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                if (event.getNode().name().equals(TRANSLATOR_PROPERTIES_NODE))
                {
                    updateTranslatorProperties(project, event.getNode());
                }
                else if (event.getNode().name().equals(COLLECTOR_PROPERTIES_NODE))
                {
                    updateCollectorProperties(project, event.getNode());

                }
            }
        }
    }

    private void updateTranslatorProperties(IProject project, Preferences pref)
    {
        ReadLock rl = readWriteLockForTranslatorProperties.readLock();
        try
        {
            rl.lock();
            TranslatorProperties cachedVal = this.translatorProperties.get(project);
            if (cachedVal != null)
            {
                // The event's node is the changed child itself, so the cached object re-reads
                // straight from it.
                cachedVal.read(pref);
            }
            // else gettet not need called.
        }
        finally
        {
            rl.unlock();
        }
    }

    private void updateCollectorProperties(IProject project, Preferences pref)
    {
        ReadLock rl = readWriteLockForTranslatorProperties.readLock();
        try
        {
            rl.lock();
            CollectorProperties cachedVal = this.collectorProperties.get(project);
            if (cachedVal != null)
            {
                cachedVal.read(pref);
            }
            // else getter not need called.
        }
        finally
        {
            rl.unlock();
        }

    }

    /**
     * Reloads a project's cached entries after a preference node is added. Each cached value
     * re-reads its child node and re-registers the listeners. A value whose plugin node is null is
     * dropped, so the next getter rebuilds it. A project with nothing cached is left alone.
     */
    private void updateProperties(IProject project)
    {
        // Entries may be removed here, so the write lock is needed.
        WriteLock wl = this.readWriteLockForTranslatorProperties.writeLock();
        try
        {
            wl.lock();
            TranslatorProperties trp = translatorProperties.get(project);
            CollectorProperties cpr = collectorProperties.get(project);
            CollectorProperties vpr = collectorProperties.get(project);
            if (trp != null || cpr != null || vpr != null)
            {
                ProjectScope projectScope = new ProjectScope(project);
                IEclipsePreferences preferences = projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
                if (preferences != null && trp != null)
                {
                    IEclipsePreferences propNode = (IEclipsePreferences)preferences.node(TRANSLATOR_PROPERTIES_NODE);
                    addPreferenceChangeListener(preferences);
                    addNodeChangeListener(preferences);
                    trp.read(propNode);
                    addPreferenceChangeListener(propNode);
                }
                else if (trp != null)
                {
                    translatorProperties.remove(project);
                }
                if (preferences != null && cpr != null)
                {
                    IEclipsePreferences propNode = (IEclipsePreferences)preferences.node(COLLECTOR_PROPERTIES_NODE);
                    addPreferenceChangeListener(preferences);
                    addNodeChangeListener(preferences);
                    cpr.read(propNode);
                    addPreferenceChangeListener(propNode);
                }
                else if (cpr != null)
                {
                    collectorProperties.remove(project);
                }
            }
        }
        finally
        {
            wl.unlock();
        }
    }

    /**
     * Called when a project is closed or deleted or a watched node is removed; the next getter
     * call reloads from the store.
     */
    private void removeProperties(IProject project)
    {
        WriteLock wl = this.readWriteLockForTranslatorProperties.writeLock();
        try
        {
            wl.lock();
            translatorProperties.remove(project);
            collectorProperties.remove(project);
        }
        finally
        {
            wl.unlock();
        }
    }

    private void addPreferenceChangeListener(IEclipsePreferences projectNode)
    {
        projectNode.addPreferenceChangeListener(this);
    }

    private void addNodeChangeListener(IEclipsePreferences projectNode)
    {
        projectNode.addNodeChangeListener(this.nodeChangeListener);
    }

    private class ProjectChangeListener implements IResourceChangeListener
    {
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResource res = event.getResource();
            // The instanceof check also rejects a null resource.
            if ((event.getType() == IResourceChangeEvent.PRE_CLOSE
                || event.getType() == IResourceChangeEvent.PRE_DELETE) && res instanceof IProject)
                removeProperties((IProject)res);
        }
    }

    private class NodeChangeListener implements INodeChangeListener
    {

        @Override
        public void added(NodeChangeEvent event)
        {
            // An added node may bring values back, so cached entries are re-read rather than
            // dropped.
            IProject project = getProject(event);
            if (project != null)
                updateProperties(project);
        }

        @Override
        public void removed(NodeChangeEvent event)
        {
            IProject project = getProject(event);
            // Removing a watched node drops both cached entries, not only the one whose child was
            // removed.
            if (project != null)
                removeProperties(project);
        }

        /**
         * Finds the project from the event's nodes in three cases. If the child is the plugin
         * node, the parent is the project node when the grandparent is named project. If the
         * parent is the project scope root, the child is the project node. If the child is a
         * properties node, the grandparent is taken as the project node. Returns null when no case
         * applies or the name is empty.
         */
        private IProject getProject(NodeChangeEvent event)
        {
            Preferences child = event.getChild();
            String name = child.name();
            String projectName = null;
            if ("com.e1c.langtool.v8.dt.bsl".equals(name)) //$NON-NLS-1$
            {
                Preferences parent = event.getParent();
                if (parent.parent() != null && "project".equals(parent.parent().name())) //$NON-NLS-1$ physical name
                {
                    projectName = parent.name(); // project name
                }
            }
            else if ("project".equals(event.getParent().name())) //$NON-NLS-1$ physical name
            {
                projectName = name;
            }
            else if (TRANSLATOR_PROPERTIES_NODE.equals(name) || COLLECTOR_PROPERTIES_NODE.equals(name))
            {
                Preferences parent = event.getParent();
                // project was deleted and children already not reacheble
                try
                {
                    if (parent.parent() != null)
                        projectName = parent.parent().name();
                }
                catch (java.lang.IllegalStateException e)
                {
                    // already removed node
                }
            }

            if (StringUtils.isNotEmpty(projectName))
            {
                // getProject returns a handle even for a project that does not exist.
                return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            }
            return null;
        }

    }
}
