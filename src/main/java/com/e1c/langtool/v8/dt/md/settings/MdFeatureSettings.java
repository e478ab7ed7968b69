package com.e1c.langtool.v8.dt.md.settings;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.v8.dt.settings.V8FeatureSettings;

/**
 * The settings of the translatable features of metadata objects.
 */
public interface MdFeatureSettings
{
    /**
     * The settings of the features.
     */
    interface Literals
    {
        /** The name of a metadata object: a model identifier in camel case. */
        EFeatureSettings MD_OBJECT__NAME = new V8FeatureSettings.Builder()
            .setFeature(McorePackage.Literals.NAMED_ELEMENT__NAME)
            .setId()
            .setModel()
            .setCamelCase()
            .build();
    }
}
