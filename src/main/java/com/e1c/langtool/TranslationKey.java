package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

/**
 * The identity of one translatable value: its setting and its source text.
 */
public interface TranslationKey
{
    FeatureSettings getFeatureSettings();

    /** @return the source text */
    String getValue();
}
