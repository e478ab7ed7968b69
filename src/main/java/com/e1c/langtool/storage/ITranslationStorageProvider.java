package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * A store of translations.
 */
public interface ITranslationStorageProvider
{
    /**
     * One storage of a project's translations.
     */
    interface Storage
    {
        /** Stores the translation of the value of the key into the language. */
        void putTranslation(TranslationKey key, TranslateLanguage language, String translation);

        /**
         * The kinds of storage: translations of values in their context (by feature key), and
         * common ones (by source text).
         */
        enum Type
        {
            CONTEXT, COMMON
        }
    }
}
