package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: BinaryExpression of the BSL language model.
 */
public interface BinaryExpression
    extends Expression
{
    default String getOperation()
    {
        return Model.get(this, "operation"); //$NON-NLS-1$
    }

    default Expression getLeft()
    {
        return Model.get(this, "left"); //$NON-NLS-1$
    }

    default Expression getRight()
    {
        return Model.get(this, "right"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements BinaryExpression
    {
    }
}
