package com.e1c.langtool.v8.dt.settings;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;

/**
 * Settings of the platform model's values.
 */
public interface McoreFeatureSettings
{
    /**
     * The settings constants.
     */
    interface Literals
    {
        /** The name of a named element: a model identifier in camel case. */
        EFeatureSettings NAMED_ELEMENT__NAME = new V8FeatureSettings.Builder()
            .setFeature(McorePackage.Literals.NAMED_ELEMENT__NAME)
            .setId()
            .setModel()
            .setCamelCase()
            .build();
    }
}
