package com._1c.g5.v8.dt.core.platform;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: the derived data the host computes for projects in the background.
 */
public interface IDerivedDataManagerProvider
{
    /** Blocks until the segments of the project's derived data are computed, at most the timeout. */
    void waitComputation(IProject project, Set<String> segments, long timeoutMillis);
}
