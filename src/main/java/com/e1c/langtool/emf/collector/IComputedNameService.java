package com.e1c.langtool.emf.collector;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * Tells whether a value is computed from other values, asking the registered providers; a
 * service of the program that loads the plug-in.
 */
public interface IComputedNameService
{
    boolean isComputedString(EObject object, EFeatureSettings settings);
}
