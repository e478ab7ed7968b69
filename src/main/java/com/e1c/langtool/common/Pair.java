/*
 * Holds a key and a value that are fixed at construction, either of which may be null. Equality
 * and hashing use both parts.
 */
package com.e1c.langtool.common;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Pair<K, V>
{
    private final K key;

    private final V value;

    public Pair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Type arguments are erased, so pairs declared with different type parameters but equal
        // parts compare equal, and subclass instances match as well.
        return obj instanceof Pair && Objects.equals(key, ((Pair<?, ?>)obj).key)
            && Objects.equals(value, ((Pair<?, ?>)obj).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, value);
    }

    @Override
    public String toString()
    {
        return "(" + key + ", " + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
