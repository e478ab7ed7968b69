package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.ContextDef;

/**
 * Stand-in for the host IDE: the context definition of a BSL module.
 */
public interface BslContextDef
    extends ContextDef
{
    /** The host's implementation. */
    class Impl
        extends host.Model.Obj
        implements BslContextDef
    {
    }
}
