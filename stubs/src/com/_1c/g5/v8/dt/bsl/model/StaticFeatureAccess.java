package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: StaticFeatureAccess of the BSL language model.
 */
public interface StaticFeatureAccess
    extends FeatureAccess
{
    default ImplicitVariable getImplicitVariable()
    {
        return Model.get(this, "implicitVariable"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements StaticFeatureAccess
    {
    }
}
