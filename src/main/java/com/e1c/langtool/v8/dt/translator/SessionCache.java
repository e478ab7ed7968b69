package com.e1c.langtool.v8.dt.translator;

/**
 * A cache that lives for one translation session.
 */
public interface SessionCache
{
    void clear();
}
