package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: ForToStatement of the BSL language model.
 */
public interface ForToStatement
    extends ForStatement
{
    default Expression getInitializer()
    {
        return Model.get(this, "initializer"); //$NON-NLS-1$
    }

    default Expression getBound()
    {
        return Model.get(this, "bound"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ForToStatement
    {
    }
}
