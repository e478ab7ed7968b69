package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

/**
 * The translation storages of projects; a service of the program that loads the plug-in.
 */
public interface ITranslationStorageManager
{
    IProjectTranslationReader getTranslationReader(IProject project);
}
