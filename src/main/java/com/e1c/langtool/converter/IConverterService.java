package com.e1c.langtool.converter;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}.
 */
public interface IConverterService
{
}
