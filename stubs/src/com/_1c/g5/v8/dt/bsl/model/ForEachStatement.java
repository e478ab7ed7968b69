package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: ForEachStatement of the BSL language model.
 */
public interface ForEachStatement
    extends ForStatement
{
    default Expression getCollection()
    {
        return Model.get(this, "collection"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ForEachStatement
    {
    }
}
