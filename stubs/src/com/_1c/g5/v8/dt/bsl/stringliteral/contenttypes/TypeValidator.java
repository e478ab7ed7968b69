package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Stand-in for the host IDE: checks the content of a literal of the computer's type.
 */
public interface TypeValidator
{
    IStatus validate(StringLiteral literal, List<String> content, CancelIndicator monitor);
}
