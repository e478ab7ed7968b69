package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;

import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE: the model stores of projects.
 */
public interface IBmModelManager
{
    /** @return the result of the task, run in a read-only transaction of the project's model */
    <T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task);

    /** @return the model store of the project, or null */
    IBmModel getModel(IProject project);

    /** @return the model store of the project of the URI, or null */
    IBmModel getModel(URI uri);
}
