package com.e1c.g5.v8.dt.check;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Stand-in for the host IDE's check framework: an issue on a feature of the checked object (an
 * element of it when the index is not -1), with data for quick fixes.
 */
public class BslCheckIssue
    implements Issue
{
    private final String message;

    private final EStructuralFeature feature;

    public BslCheckIssue(String message, EStructuralFeature feature, int index, Object[] data)
    {
        this.message = message;
        this.feature = feature;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    public EStructuralFeature getFeature()
    {
        return feature;
    }
}
