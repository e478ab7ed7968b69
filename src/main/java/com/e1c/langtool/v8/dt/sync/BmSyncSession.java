package com.e1c.langtool.v8.dt.sync;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * A session of synchronizing a translated project: the files written in it are kept until the
 * session commits.
 */
public class BmSyncSession
{
    private final Map<IFile, byte[]> delayedFiles = new LinkedHashMap<>();

    /** Keeps the contents to write to the file when the session commits. */
    public synchronized void storeDelayedFiles(IFile target, InputStream contents) throws IOException
    {
        try (InputStream in = contents)
        {
            delayedFiles.put(target, in.readAllBytes());
        }
    }

    /** Writes the kept files, creating their folders. */
    public synchronized void commit() throws CoreException
    {
        for (Map.Entry<IFile, byte[]> file : delayedFiles.entrySet())
        {
            create(file.getKey().getParent());
            if (file.getKey().exists())
                file.getKey().setContents(new ByteArrayInputStream(file.getValue()), true, false, null);
            else
                file.getKey().create(new ByteArrayInputStream(file.getValue()), true, null);
        }
        delayedFiles.clear();
    }

    private static void create(IContainer container) throws CoreException
    {
        if (container instanceof IFolder && !container.exists())
        {
            create(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }
}
