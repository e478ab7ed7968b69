package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: GotoStatement of the BSL language model.
 */
public interface GotoStatement
    extends Statement
{
    /** @return the name of the label the statement goes to, as written */
    default String getLabel()
    {
        return Model.get(this, "label"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements GotoStatement
    {
    }
}
