package com._1c.g5.v8.dt.xdto.model;

import com._1c.g5.v8.dt.mcore.NamedElement;

/**
 * Stand-in for the host IDE: a property of an XDTO type.
 */
public interface Property
    extends NamedElement
{
    /** The host's implementation. */
    class Impl
        extends host.Model.Obj
        implements Property
    {
    }
}
