package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.Method;

import host.Model;

/**
 * Stand-in for the host IDE: a method of a BSL module's context definition, with the URI of the
 * module's method it stands for.
 */
public interface BslContextDefMethod
    extends Method, SourceObjectLinkProvider
{
    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements BslContextDefMethod
    {
    }
}
