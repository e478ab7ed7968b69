package com._1c.g5.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.mcore.util.Environments;
import com.google.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the BSL preferences of projects, here the host's defaults: the
 * current documentation comment format, and the platform loaded for all environments.
 */
@Singleton
public class BslPreferences
{
    public DocumentCommentProperties getDocumentCommentProperties(IProject project)
    {
        return new DocumentCommentProperties();
    }

    /** @return the environments for which the project's platform context is loaded */
    public Environments getLoadEnvs(IProject project)
    {
        return Environments.ALL;
    }

    public Environments getLoadEnvs(EObject context)
    {
        return Environments.ALL;
    }

    /**
     * The settings of documentation comments.
     */
    public static class DocumentCommentProperties
    {
        /** @return whether comments are in the old format, which the host no longer writes */
        public boolean oldCommentFormat()
        {
            return false;
        }
    }
}
