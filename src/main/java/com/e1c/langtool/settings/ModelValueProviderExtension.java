package com.e1c.langtool.settings;

import org.eclipse.emf.ecore.EObject;

/**
 * A model setting that computes the source value of an object itself.
 */
public interface ModelValueProviderExtension
{
    String getValue(EObject object);
}
