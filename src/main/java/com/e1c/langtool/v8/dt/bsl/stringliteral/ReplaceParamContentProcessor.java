/*
 * Looks up translations for string literals typed "Replace-param". The parent key processing does
 * the work; this class supplies only the type test and the translation key for each key found.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.google.inject.Inject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

public class ReplaceParamContentProcessor extends KeysContentProcessor
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        return typeComputer.containsAnyType(stringLiteralTypes, "Replace-param");
    }

    @Override
    protected ContextTranslationKey createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey,
            IFile file, String key)
    {
        // Builds the same path as ReplaceParamCollector: the last literal segment is swapped for
        // the key, then "Param" is appended, so a value collected for key K is found again. Unlike
        // the collector, no computed flag is passed.
        return new ContextTranslationKeyImpl(file, literalFeatureKey.skipLast(1).append(key).append("Param"),
                BslFeatureSettings.Literals.STRING_LITERAL__PARAM, key);
    }

}
