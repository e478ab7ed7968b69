package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: ReturnStatement of the BSL language model.
 */
public interface ReturnStatement
    extends Statement
{
    default Expression getExpression()
    {
        return Model.get(this, "expression"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ReturnStatement
    {
    }
}
