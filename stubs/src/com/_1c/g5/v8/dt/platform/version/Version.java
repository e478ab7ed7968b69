package com._1c.g5.v8.dt.platform.version;

/**
 * Stand-in for the host IDE: the versions of the platform (runtime) that a project can target,
 * oldest first; {@link #LATEST} is the newest the host knows.
 */
public enum Version
{
    V8_3_18("8.3.18"), //$NON-NLS-1$
    V8_3_20("8.3.20"), //$NON-NLS-1$
    V8_3_22("8.3.22"), //$NON-NLS-1$
    LATEST("8.3.24"); //$NON-NLS-1$

    private final String text;

    Version(String text)
    {
        this.text = text;
    }

    /** @return whether this version is newer than the other */
    public boolean isGreaterThan(Version other)
    {
        return compareTo(other) > 0;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
