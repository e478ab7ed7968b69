package com.e1c.langtool.v8.dt;

import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * Waiting for the host's derived data of a project.
 */
public final class DerivedDataUtils
{
    /** The segments of derived data of metadata objects and forms. */
    public static final Set<String> MD_FORM_SEGMENTS = Set.of("md", "form"); //$NON-NLS-1$ //$NON-NLS-2$

    private DerivedDataUtils()
    {
    }

    /** Blocks until the derived data of the object's project is computed, at most the timeout. */
    public static void waitComputation(IDerivedDataManagerProvider provider, IResourceLookup resourceLookup,
        IDerivedDataAttr attr)
    {
        IProject project = resourceLookup.getProject(attr.getRoot());
        if (project != null)
            provider.waitComputation(project, attr.getSegments(), attr.getTimeout());
    }

    /**
     * What to wait for: the derived data segments of an object's project, and how long.
     */
    public interface IDerivedDataAttr
    {
        EObject getRoot();

        long getTimeout();

        Set<String> getSegments();
    }

    /**
     * The derived data to wait for.
     */
    public static class DerivedDataAttr
        implements IDerivedDataAttr
    {
        private final EObject root;

        private final long timeout;

        private final Set<String> segments;

        public DerivedDataAttr(EObject root, long timeout, Set<String> segments)
        {
            this.root = root;
            this.timeout = timeout;
            this.segments = segments;
        }

        @Override
        public EObject getRoot()
        {
            return root;
        }

        @Override
        public long getTimeout()
        {
            return timeout;
        }

        @Override
        public Set<String> getSegments()
        {
            return segments;
        }
    }
}
