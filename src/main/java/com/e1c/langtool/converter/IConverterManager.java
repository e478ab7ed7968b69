package com.e1c.langtool.converter;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.runtime.IPath;

/**
 * The conversion session of a project into a language: keeps the keys and the string literal
 * parameters that change with the conversion.
 */
public interface IConverterManager
{
    /** @return the language the project is converted into */
    TranslateLanguage getLanguage();

    /** Keeps the key a value of the file gets in place of its old key. */
    void updateConvertedValues(IPath projectRelativePath, FeatureKey oldKey, FeatureKey convertedKey);

    /** Keeps the translation of a string literal parameter of the file. */
    void updateStringLiteralParams(IPath projectRelativePath, String param, String translation);
}
