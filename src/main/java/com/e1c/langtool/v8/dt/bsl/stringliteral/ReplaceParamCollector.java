/*
 * Collects keys from string literals typed "Replace-param". The key collection comes from the
 * parent class; this class changes only which literals qualify and the shape of the feature key
 * each key is stored under.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

public class ReplaceParamCollector extends KeysCollector
{
    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        return typeComputer.containsAnyType(stringLiteralTypes, "Replace-param");
    }

    @Override
    protected FeatureValue createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey, IFile file,
            String key, boolean isKeyComputed)
    {
        // Drops the literal's own last key segment and appends the key and then "Param". A literal
        // key [A, B, L] with key K becomes [A, B, K, Param], the same shape that
        // ReplaceParamContentProcessor builds for lookup.
        return new PersistableFeatureValue(file, literalFeatureKey.skipLast(1).append(key).append("Param"),
                BslFeatureSettings.Literals.STRING_LITERAL__PARAM, key, isKeyComputed);
    }

}
