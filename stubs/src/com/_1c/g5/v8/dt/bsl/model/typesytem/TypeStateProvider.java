package com._1c.g5.v8.dt.bsl.model.typesytem;

/**
 * Stand-in for the host IDE: the type states of a variable by the mode of the type system.
 */
public interface TypeStateProvider
{
    TypeStates get(TypeSystemMode mode);
}
