package com.e1c.langtool.v8.dt.sync;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}: the model
 * objects of files.
 */
public interface EmfObjectProvider
{
    /** @return the root object of the file's model, or null */
    EObject getObjectByFile(IFile file);
}
