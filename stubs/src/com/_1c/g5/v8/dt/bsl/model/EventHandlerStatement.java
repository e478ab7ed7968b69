package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: EventHandlerStatement of the BSL language model.
 */
public interface EventHandlerStatement
    extends Statement
{
    default boolean isAddHandler()
    {
        return Model.get(this, "addHandler"); //$NON-NLS-1$
    }

    default Expression getEventExpression()
    {
        return Model.get(this, "eventExpression"); //$NON-NLS-1$
    }

    default Expression getHandlerExpression()
    {
        return Model.get(this, "handlerExpression"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements EventHandlerStatement
    {
    }
}
