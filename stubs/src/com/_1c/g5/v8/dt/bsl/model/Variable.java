package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import com._1c.g5.v8.dt.mcore.NamedElement;

import com._1c.g5.v8.dt.bsl.model.typesytem.TypeStateProvider;

/**
 * Stand-in for the host IDE: Variable of the BSL language model.
 */
public interface Variable
    extends NamedElement
{

    /** @return the type states of the variable: one for each value assigned to it */
    default TypeStateProvider getTypeStateProvider()
    {
        return mode -> host.VariableTypes.of(this);
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Variable
    {
    }
}
