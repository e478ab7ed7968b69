package com.e1c.langtool.collector;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Creates the collectors of the objects it supports; registered on the collector factories
 * extension point.
 */
public interface FeatureCollectorFactory
{
    boolean isSupport(Object object);

    /** @return the collectors of the object, or null when it is not supported */
    Set<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction);
}
