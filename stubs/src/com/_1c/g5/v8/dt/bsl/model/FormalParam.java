package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: FormalParam of the BSL language model.
 */
public interface FormalParam
    extends Variable
{
    default boolean isByValue()
    {
        return Model.get(this, "byValue"); //$NON-NLS-1$
    }

    default Literal getDefaultValue()
    {
        return Model.get(this, "defaultValue"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements FormalParam
    {
    }
}
