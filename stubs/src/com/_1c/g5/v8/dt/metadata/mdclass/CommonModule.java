package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

/**
 * Stand-in for the host IDE: CommonModule of the configuration metadata model.
 */
public interface CommonModule
    extends MdObject
{
    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements CommonModule
    {
    }
}
