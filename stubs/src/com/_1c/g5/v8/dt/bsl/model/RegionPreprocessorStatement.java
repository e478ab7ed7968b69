package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: RegionPreprocessorStatement of the BSL language model.
 */
public interface RegionPreprocessorStatement
    extends RegionPreprocessor, Statement
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements RegionPreprocessorStatement
    {
    }
}
