package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.core.IBmTransaction;

import java.util.function.Function;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: the model store of projects.
 */
public interface IBmModelManager
{
    /** @return the result of the task, run in a read-only transaction of the project's model */
    <T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task);
}
