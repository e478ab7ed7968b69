package com.e1c.langtool.v8.dt.translator;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A feature of a model object whose value holds another object.
 */
public interface DelegatingObjectFeature
{
    EStructuralFeature getFeature();
}
