package com.e1c.langtool.settings;

import com.e1c.langtool.TranslationKey;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks a translation a user gives a value.
 */
public interface FeatureValueValidator
{
    /** @return the status of the translation of the context's value */
    IStatus isValid(String value, ValidationContext context);

    /**
     * What a translation is checked against.
     */
    interface ValidationContext
    {
        /** @return the key of the translated value, with its setting and source text */
        TranslationKey getTranslationKey();
    }
}
