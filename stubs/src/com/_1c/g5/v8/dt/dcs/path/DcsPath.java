package com._1c.g5.v8.dt.dcs.path;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the host IDE: a data composition data path, names separated by dots
 * ({@code Group.Parameter}).
 */
public final class DcsPath
{
    private static final Pattern NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{Nd}_]*"); //$NON-NLS-1$

    private final List<String> segments;

    private DcsPath(List<String> segments)
    {
        this.segments = segments;
    }

    /**
     * @param text the path, names separated by dots
     * @return the path
     * @throws DcsPathException if a segment is not a name
     */
    public static DcsPath parse(String text) throws DcsPathException
    {
        List<String> segments = List.of(text.split("\\.", -1)); //$NON-NLS-1$
        for (String segment : segments)
            if (!NAME.matcher(segment).matches())
                throw new DcsPathException("Not a data path: " + text); //$NON-NLS-1$
        return new DcsPath(segments);
    }

    /** @return the path of the last name alone: the child's own name within its parent */
    public DcsPath getChildPath()
    {
        return new DcsPath(segments.subList(segments.size() - 1, segments.size()));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DcsPath && ((DcsPath)obj).segments.equals(segments);
    }

    @Override
    public int hashCode()
    {
        return segments.hashCode();
    }

    @Override
    public String toString()
    {
        return String.join(".", segments); //$NON-NLS-1$
    }
}
