package com.e1c.langtool.emf.settings;

import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Settings of the values of an EMF feature.
 */
public interface EFeatureSettings
    extends FeatureSettings
{
    EStructuralFeature getEFeature();
}
