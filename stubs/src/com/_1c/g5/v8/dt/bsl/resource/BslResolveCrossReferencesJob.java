package com._1c.g5.v8.dt.bsl.resource;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the host IDE: a background job that resolves the cross references of a BSL
 * resource. The host's reader resolves them while it reads, so none is ever pending.
 */
public class BslResolveCrossReferencesJob
    extends Job
{
    private BslResolveCrossReferencesJob()
    {
        super("resolve"); //$NON-NLS-1$
    }

    /** @return the pending jobs of the resource */
    public static Collection<BslResolveCrossReferencesJob> findJobsByResource(BslResource resource)
    {
        return List.of();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        return Status.OK_STATUS;
    }
}
