package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

/**
 * Stand-in for the host IDE: ExternalDataSource of the configuration metadata model.
 */
public interface ExternalDataSource
    extends MdObject
{
    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ExternalDataSource
    {
    }
}
