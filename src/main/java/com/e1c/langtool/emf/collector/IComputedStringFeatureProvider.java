package com.e1c.langtool.emf.collector;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * Tells whether the values of the objects it supports are computed; registered on the computed
 * strings extension point.
 */
public interface IComputedStringFeatureProvider
{
    boolean isSupported(EObject object);

    boolean isComputedString(EObject object, EFeatureSettings settings);
}
