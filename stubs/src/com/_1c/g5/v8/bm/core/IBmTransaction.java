package com._1c.g5.v8.bm.core;

/**
 * Stand-in for the host IDE: a transaction of a project's model store.
 */
public interface IBmTransaction
{
}
