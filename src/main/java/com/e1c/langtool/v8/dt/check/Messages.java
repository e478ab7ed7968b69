/*
 * Holds message texts that NLS.initializeMessages fills from the bundle named by BUNDLE_NAME,
 * matching each public static String field by its name.
 */
package com.e1c.langtool.v8.dt.check;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.check.messages"; //$NON-NLS-1$

    public static String AbstractTranslationValidator_No_translation_for_value_in_key_into_languages;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
