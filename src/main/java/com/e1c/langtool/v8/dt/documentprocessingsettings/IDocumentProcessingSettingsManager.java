package com.e1c.langtool.v8.dt.documentprocessingsettings;

/**
 * A service of the program that loads the plug-in, bound with {@code toService()}.
 */
public interface IDocumentProcessingSettingsManager
{
}
