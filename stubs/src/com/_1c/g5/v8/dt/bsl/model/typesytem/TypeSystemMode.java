package com._1c.g5.v8.dt.bsl.model.typesytem;

/**
 * Stand-in for the host IDE: the modes of the type system.
 */
public enum TypeSystemMode
{
    NORMAL
}
