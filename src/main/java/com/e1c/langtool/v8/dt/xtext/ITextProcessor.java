package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Processes a text into a new one.
 */
public interface ITextProcessor
{
    IStatus process(IProgressMonitor monitor);

    /** @return the text after processing */
    String getProcessedText();
}
