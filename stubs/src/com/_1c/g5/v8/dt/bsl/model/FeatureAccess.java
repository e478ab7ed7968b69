package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: FeatureAccess of the BSL language model.
 */
public interface FeatureAccess
    extends Expression
{
    default String getName()
    {
        return Model.get(this, "name"); //$NON-NLS-1$
    }

    default EList<FeatureEntry> getFeatureEntries()
    {
        return Model.get(this, "featureEntries"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements FeatureAccess
    {
    }
}
