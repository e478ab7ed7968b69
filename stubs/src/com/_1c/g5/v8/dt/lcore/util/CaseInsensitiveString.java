package com._1c.g5.v8.dt.lcore.util;

import java.util.Locale;

/**
 * Stand-in for the host IDE: a string that equals another regardless of case.
 */
public final class CaseInsensitiveString
{
    private final String string;

    public CaseInsensitiveString(String string)
    {
        this.string = string;
    }

    public String getString()
    {
        return string;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CaseInsensitiveString && ((CaseInsensitiveString)obj).string.equalsIgnoreCase(string);
    }

    @Override
    public int hashCode()
    {
        return string.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString()
    {
        return string;
    }
}
