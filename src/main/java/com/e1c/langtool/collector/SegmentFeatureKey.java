/*
 * Holds an immutable list of segments. Every construction copies its list with List.copyOf, and
 * append and skipLast return new keys, leaving this one unchanged. Equality and hashing use only
 * the segment list, so two keys built separately from the same segments are equal.
 */
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature key of segments, written with {@code /} between them.
 */
public final class SegmentFeatureKey
    implements FeatureKey
{
    public static final FeatureKey EMPTY = new SegmentFeatureKey(List.of());

    private final List<String> segments;

    private SegmentFeatureKey(List<String> segments)
    {
        // List.copyOf throws NullPointerException for a null list or a null element, so
        // append(null) fails here.
        this.segments = List.copyOf(segments);
    }

    public static FeatureKey create(List<String> segments)
    {
        return new SegmentFeatureKey(segments);
    }

    @Override
    public FeatureKey append(String segment)
    {
        List<String> all = new ArrayList<>(segments);
        all.add(segment);
        return new SegmentFeatureKey(all);
    }

    @Override
    public FeatureKey append(FeatureKey key)
    {
        List<String> all = new ArrayList<>(segments);
        // Reads the other key through the interface, so it accepts any FeatureKey implementation.
        for (int i = 0; i < key.getSegmentCount(); i++)
            all.add(key.getSegment(i));
        return new SegmentFeatureKey(all);
    }

    @Override
    public FeatureKey skipLast(int count)
    {
        // For example, three segments with skipLast(2) keep the first one. A count above the size
        // gives an empty key because of Math.max. A negative count makes the end index exceed the
        // size, and subList throws.
        return new SegmentFeatureKey(segments.subList(0, Math.max(0, segments.size() - count)));
    }

    @Override
    public String getSegment(int index)
    {
        return segments.get(index);
    }

    @Override
    public int getSegmentCount()
    {
        return segments.size();
    }

    @Override
    public String getFirstSegment()
    {
        // Returns null for an empty key instead of throwing, unlike getSegment(0).
        return segments.isEmpty() ? null : segments.get(0);
    }

    @Override
    public String getLastSegment()
    {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    @Override
    public boolean isEmpty()
    {
        return segments.isEmpty();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof SegmentFeatureKey && ((SegmentFeatureKey)obj).segments.equals(segments);
    }

    @Override
    public int hashCode()
    {
        return segments.hashCode();
    }

    @Override
    public String toString()
    {
        // For example, segments Method, Foo and Param give "Method/Foo/Param". A "/" inside a
        // segment is written as it is.
        return String.join("/", segments); //$NON-NLS-1$
    }
}
