package com.e1c.langtool.storage;

/**
 * A store of translations.
 */
public interface ITranslationStorageProvider
{
    /**
     * One storage of a project's translations in one language.
     */
    interface Storage
    {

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
