package com.e1c.langtool.collector;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}.
 */
public interface IFeatureValueCollectingService
{
}
