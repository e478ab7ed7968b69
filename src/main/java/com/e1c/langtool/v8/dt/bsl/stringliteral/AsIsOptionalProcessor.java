/*
 * Handles empty, UUID and non-word literals through the default processor's flow, but switches off
 * key-by-key translation. A changing project therefore gets only the whole-lines lookup, falling
 * back to the original lines when that finds nothing.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.google.inject.Inject;

import java.util.Collection;

/**
 * Process some literal types as is, without translating by keys
 */
public class AsIsOptionalProcessor extends DefaultStringLiteralContentProcessor {

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Empty", "UUID", "Non-word");
    }

    @Override
    protected boolean needToTranslateByKeys() {
        return false;
    }

}
