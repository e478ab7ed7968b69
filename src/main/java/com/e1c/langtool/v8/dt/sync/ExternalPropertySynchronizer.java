package com.e1c.langtool.v8.dt.sync;

import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Writes the translated copy of a file of a source project (an external property of a model
 * object, such as a module) into the translated project; registered on the synchronizers
 * extension point under its id. The copy is the file as it is unless a synchronizer translates it.
 */
public abstract class ExternalPropertySynchronizer
{
    public abstract String getId();

    /** @return whether the synchronizer runs in a transaction of the model store */
    protected boolean executeInTransaction()
    {
        return true;
    }

    /** Synchronizes the file of the owner's property into the target file of the target project. */
    protected IStatus synchronize(IFile sourceFile, EObject owner, IProject targetProject, IFile targetFile,
        BmSyncSession session, IProjectTranslationProvider provider, IProgressMonitor monitor)
    {
        return copy(sourceFile, targetFile, session);
    }

    /** Synchronizes the file of the source object, the owner's property. */
    protected IStatus synchronize(IFile sourceFile, BmOperationContext context, EObject owner, EObject source,
        EReference property, IProject targetProject, IFile targetFile, BmSyncSession session,
        IProjectTranslationProvider provider, IProgressMonitor monitor)
    {
        return copy(sourceFile, targetFile, session);
    }

    private static IStatus copy(IFile sourceFile, IFile targetFile, BmSyncSession session)
    {
        try
        {
            session.storeDelayedFiles(targetFile, sourceFile.getContents());
            return Status.OK_STATUS;
        }
        catch (IOException | CoreException e)
        {
            return Status.error(e.getMessage(), e);
        }
    }

    /** Runs the synchronizer, the entry point of the program that loads it. */
    public IStatus run(IFile sourceFile, EObject owner, IProject targetProject, IFile targetFile,
        BmSyncSession session, IProjectTranslationProvider provider, IProgressMonitor monitor)
    {
        return synchronize(sourceFile, owner, targetProject, targetFile, session, provider, monitor);
    }
}
