package com.e1c.langtool.converter;

import org.eclipse.core.resources.IProject;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}: the language
 * conversion sessions of projects.
 */
public interface IConverterService
{
    /** @return the conversion session of the project */
    IConverterManager getManager(IProject project);
}
