package com.e1c.langtool.collector;

import com.e1c.langtool.IBasicProcessor;

/**
 * A collector of the values of one object, which it hands to its add action when it runs.
 */
public interface FeatureValueCollector
    extends IBasicProcessor
{
}
