/*
 * Builds feature settings tied to an EMF structural feature, named after the feature's containing
 * class and the feature's name, and derives a camel case copy of settings that are not camel case.
 * The Builder writes the feature into the settings it creates, so getEFeature returns null unless
 * setFeature(EStructuralFeature) was called.
 */
package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Settings of the values of an EMF feature, named {@code Class.feature}.
 */
public class V8FeatureSettings
    extends CommonFeatureSettings
    implements DtFeatureSettings
{
    private EStructuralFeature feature;

    @Override
    public EStructuralFeature getEFeature()
    {
        return feature;
    }

    @Override
    public FeatureSettings getCamelCaseByContent()
    {
        // Settings that are already camel case have no separate variant, so callers get null.
        if (isCamelCase())
            return null;
        // The copy gets the same feature and name, then the flags that copy reads, then camel
        // case; for example, id and model settings become id, model and camel case.
        Builder builder = new Builder().setFeature(feature);
        builder.copy(this).setCamelCase();
        return builder.build();
    }

    /**
     * Builds the settings of an EMF feature.
     */
    public static class Builder
        extends CommonFeatureSettings.Builder<Builder>
    {
        public Builder()
        {
            super(new V8FeatureSettings());
        }

        public Builder setFeature(EStructuralFeature feature)
        {
            ((V8FeatureSettings)settings).feature = feature;
            // For example, a feature "name" in class "Catalog" gives "Catalog.name".
            setFeature(feature.getEContainingClass().getName() + "." + feature.getName()); //$NON-NLS-1$
            return this;
        }

        /**
         * Only turns flags on, never clears one already set.
         */
        private Builder copy(FeatureSettings other)
        {
            if (other.isId())
                setId();
            if (other.isModel())
                setModel();
            if (other.isInterface())
                setInterface();
            if (other.isMultiLine())
                setMultiLine();
            if (other.isTag())
                setTag();
            if (other.isPreferContext())
                setPreferContext();
            if (other.isUnique())
                setUnique();
            return this;
        }

        @Override
        public EFeatureSettings build()
        {
            // The cast holds because the constructor always passes a V8FeatureSettings, which is
            // an EFeatureSettings through DtFeatureSettings.
            return (EFeatureSettings)settings;
        }
    }
}
