package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: IndexAccess of the BSL language model.
 */
public interface IndexAccess
    extends Expression
{
    default Expression getSource()
    {
        return Model.get(this, "source"); //$NON-NLS-1$
    }

    default Expression getIndex()
    {
        return Model.get(this, "index"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements IndexAccess
    {
    }
}
