package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

/**
 * The key of a value in the common storage: its setting and its source text, in no context.
 */
public class DictionaryTranslationKey
    implements TranslationKey
{
    private final FeatureSettings featureSettings;

    private final String value;

    public DictionaryTranslationKey(FeatureSettings featureSettings, String value)
    {
        this.featureSettings = featureSettings;
        this.value = value;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return featureSettings;
    }

    @Override
    public String getValue()
    {
        return value;
    }
}
