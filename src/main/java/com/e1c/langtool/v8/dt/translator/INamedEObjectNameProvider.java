package com.e1c.langtool.v8.dt.translator;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}.
 */
public interface INamedEObjectNameProvider
{
}
