package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage.Type;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

import java.util.Optional;

import org.eclipse.emf.ecore.EObject;

/**
 * The translation session of a source project into a translated project: finds translations and
 * holds the session's caches.
 */
public interface IProjectTranslationProvider
{
    ITranslatedV8Project getProject();

    /** @return the translation of the key, in its context or else the common one, or null */
    String getTranslation(EObject source, ContextTranslationKey key, TranslateLanguage language);

    /** @return the translation of the object's value of the setting */
    Optional<String> getOptionalTranslation(EObject source, EFeatureSettings settings, TranslateLanguage language);

    /**
     * @param types the storages to look in, all when none is given
     * @return the stored translation of the key, or null
     */
    String getStoredTranslation(TranslationKey key, TranslateLanguage language, Type... types);

    /** @return the session's cache of the type, created when first asked */
    <T extends SessionCache> T getCache(Class<T> type);
}
