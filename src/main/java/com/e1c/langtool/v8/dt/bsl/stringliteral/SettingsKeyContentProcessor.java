/*
 * Translates keys in string literals typed "Settings-key", relying on KeysContentProcessor for the
 * processing and adding only the type test that selects these literals.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.google.inject.Inject;

import java.util.Collection;

public class SettingsKeyContentProcessor extends KeysContentProcessor
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        return typeComputer.containsAnyType(stringLiteralTypes, "Settings-key");
    }

}
