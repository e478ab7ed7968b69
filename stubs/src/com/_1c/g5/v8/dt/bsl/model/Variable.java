package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import com._1c.g5.v8.dt.mcore.NamedElement;

/**
 * Stand-in for the host IDE: Variable of the BSL language model.
 */
public interface Variable
    extends NamedElement
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Variable
    {
    }
}
