package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

/**
 * Settings of an EMF feature that have a camel case variant for values written in camel case.
 */
public interface DtFeatureSettings
    extends EFeatureSettings
{
    /** @return the camel case variant, or null when these settings are camel case */
    FeatureSettings getCamelCaseByContent();
}
