package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: ExplicitVariable of the BSL language model.
 */
public interface ExplicitVariable
    extends Variable
{
    default boolean isExport()
    {
        return Model.get(this, "export"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ExplicitVariable
    {
    }
}
