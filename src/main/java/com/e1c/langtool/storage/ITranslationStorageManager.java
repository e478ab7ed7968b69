package com.e1c.langtool.storage;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}.
 */
public interface ITranslationStorageManager
{
}
