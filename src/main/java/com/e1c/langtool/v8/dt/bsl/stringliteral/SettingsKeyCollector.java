/*
 * Collects keys from string literals typed "Settings-key", changing only which literals the parent
 * KeysCollector accepts.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.google.inject.Inject;

import java.util.Collection;

public class SettingsKeyCollector extends KeysCollector
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        return typeComputer.containsAnyType(stringLiteralTypes, "Settings-key");
    }

}
