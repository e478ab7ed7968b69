package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import com._1c.g5.v8.dt.mcore.NamedElement;

/**
 * Stand-in for the host IDE: Label of the BSL language model.
 */
public interface Label
    extends NamedElement
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Label
    {
    }
}
