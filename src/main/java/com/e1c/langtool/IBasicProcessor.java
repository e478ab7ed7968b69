package com.e1c.langtool;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A walk over a model that can be cancelled.
 */
public interface IBasicProcessor
{
    void process(IProgressMonitor monitor);

    boolean isCanceled();
}
