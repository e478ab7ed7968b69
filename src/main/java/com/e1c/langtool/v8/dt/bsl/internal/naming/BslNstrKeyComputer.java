package com.e1c.langtool.v8.dt.bsl.internal.naming;

/**
 * Computes the feature keys of NStr string literals.
 */
public class BslNstrKeyComputer
{
}
