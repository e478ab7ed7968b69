package com.e1c.langtool;

import com.e1c.langtool.collector.ICollectingParameters.CollectModelType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;

/**
 * Helpers of the translation sources and values.
 */
public final class TranslationUtils
{
    private TranslationUtils()
    {
    }

    /** @return the source of the object, or null for null */
    public static TranslationSource getTranslationSource(Object object)
    {
        return object == null ? null : new TranslationSource(object);
    }

    /**
     * @return whether a value with these flags is collected in the mode: computed values only when
     *     computed strings are collected
     */
    public static boolean isValidValueForCollectModelType(boolean computed, boolean unknown, boolean tag,
        CollectModelType type)
    {
        return !computed || type == CollectModelType.ALL;
    }

    /**
     * @return whether values of the setting are translated into the language: a language with a
     *     code, for a setting of a value
     */
    public static boolean isValidFeatureForLanguage(FeatureSettings settings, TranslateLanguage language)
    {
        return settings != null && language != null && !StringUtils.isNullOrEmpty(language.getLanguageCode());
    }
}
