package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Reads the stored translations of a project.
 */
public interface IProjectTranslationReader
{
    /**
     * @param types the storages to look in, in order; all when none is given
     * @return the stored translation of the key into the language, or null
     */
    String getStoredTranslation(TranslationKey key, TranslateLanguage language,
        ITranslationStorageProvider.Storage.Type... types);
}
