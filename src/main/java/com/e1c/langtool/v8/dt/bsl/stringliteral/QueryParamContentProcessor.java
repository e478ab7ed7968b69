/*
 * Claims string literals typed "Query-param" so that they go through the key-based processing
 * inherited from KeysContentProcessor; only the support check is overridden.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.google.inject.Inject;

import java.util.Collection;

/**
 * Query parameter string literals processor.
 */
@SuppressWarnings("restriction")
public class QueryParamContentProcessor
    extends KeysContentProcessor
{

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, new String[] { "Query-param" });
    }

}
