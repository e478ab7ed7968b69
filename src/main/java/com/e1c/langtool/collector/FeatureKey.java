package com.e1c.langtool.collector;

/**
 * The path of a value inside its resource, a list of segments such as {@code Method/Foo/Param/x}.
 */
public interface FeatureKey
{
    FeatureKey append(String segment);

    FeatureKey append(FeatureKey key);

    /** @return the key without its last segments */
    FeatureKey skipLast(int count);

    String getSegment(int index);

    int getSegmentCount();

    String getFirstSegment();

    String getLastSegment();

    boolean isEmpty();
}
