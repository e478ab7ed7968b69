package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: UnaryExpression of the BSL language model.
 */
public interface UnaryExpression
    extends Expression
{
    default String getOperation()
    {
        return Model.get(this, "operation"); //$NON-NLS-1$
    }

    default Expression getOperand()
    {
        return Model.get(this, "operand"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements UnaryExpression
    {
    }
}
