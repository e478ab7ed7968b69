package com._1c.g5.v8.dt.mcore.util;

/**
 * Stand-in for the host IDE: a set of the runtime environments (client, server, ...) in which
 * code runs or a platform member is available.
 */
public final class Environments
{
    public static final Environments ALL = new Environments(-1);

    private final int mask;

    public Environments(int mask)
    {
        this.mask = mask;
    }

    public Environments intersect(Environments other)
    {
        return new Environments(mask & other.mask);
    }

    public boolean containsAny(Environments other)
    {
        return (mask & other.mask) != 0;
    }

    /** @return whether every environment of the other set is in this set */
    public boolean containsAll(Environments other)
    {
        return (mask & other.mask) == other.mask;
    }

    public boolean isEmpty()
    {
        return mask == 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Environments && ((Environments)obj).mask == mask;
    }

    @Override
    public int hashCode()
    {
        return mask;
    }

    @Override
    public String toString()
    {
        return mask == -1 ? "ALL" : Integer.toBinaryString(mask); //$NON-NLS-1$
    }
}
