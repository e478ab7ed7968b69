package com.e1c.g5.v8.dt.check.components;

/**
 * Stand-in for the host IDE's check framework: an extension of a check's configuration.
 */
public interface ICheckExtension
{
    /** @return whether the check runs unless a user turns it off */
    default boolean isEnabledByDefault()
    {
        return true;
    }
}
