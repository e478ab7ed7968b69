package com.e1c.g5.v8.dt.check;

/**
 * Stand-in for the host IDE's check framework: how costly a check is.
 */
public enum CheckComplexity
{
    NORMAL
}
