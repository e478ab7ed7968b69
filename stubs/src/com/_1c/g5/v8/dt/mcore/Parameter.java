package com._1c.g5.v8.dt.mcore;

import host.Model;

/**
 * Stand-in for the host IDE: Parameter of the platform's type and context model.
 */
public interface Parameter
    extends DuallyNamedElement
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Parameter
    {
    }
}
