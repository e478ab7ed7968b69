package com.e1c.langtool.v8.dt;

import org.eclipse.core.resources.IProject;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}: the translation
 * preferences of projects.
 */
public interface TranslationPreferences
{
    /** @return the translation properties of the project */
    TranslationProperties getTranslationProperties(IProject project);

    /**
     * The translation properties of a project.
     */
    interface TranslationProperties
    {
        /** @return whether the keys that values get in a conversion are kept */
        boolean isEnablePersistentKeyMappingCache();
    }
}
