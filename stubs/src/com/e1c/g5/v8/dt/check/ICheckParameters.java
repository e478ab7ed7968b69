package com.e1c.g5.v8.dt.check;

/**
 * Stand-in for the host IDE's check framework: the values of a check's parameters.
 */
public interface ICheckParameters
{
    String getString(String name);

    boolean getBoolean(String name);
}
