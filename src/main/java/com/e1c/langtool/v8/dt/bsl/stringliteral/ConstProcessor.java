/*
 * Handles Non-NLS, XDTO type and XDTO package name literals, always returning their lines
 * unchanged. A Non-NLS literal is recorded in the key cache as Keys content only when the keys
 * type computer supports it and either validates it as keys or it is a single line forming one
 * key. That lets the key cache learn those keys without altering the text.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeysTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.util.CancelIndicator;

/**
 * Process all literals of type 'Non-NLS' that are 'Keys', updating the key
 * cache while keeping the lines unchanged.
 */
public class ConstProcessor extends KeysContentProcessor {

    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private KeysTypeComputer keysTypeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Non-NLS", "Xdto-type",
                "Xdto-package-name");
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        List<String> lines = literal.lines(false);

        // XDTO type and package name literals skip the cache update and are only returned.
        if (typeComputer.containsAnyType(types, "Non-NLS")) {

            // 'Non-NLS' literals that look like keys are processed as 'Keys'
            if (keysTypeComputer.isSupport(literal, lines)
                    && (keysTypeComputer.computeIsValidForSupportedType(literal, lines, types) // is keys
                            || (lines.size() == 1 && KeyTypeComputer.isKey(lines.get(0).trim()))) // is single key
            ) {

                // The cache call is given only the Keys type, whatever types the literal actually
                // has.
                LiteralType keysType = typeComputer.getType("Keys");

                // The unchanged lines are passed as both the original and the new lines.
                updateKeyCache(literal, Arrays.asList(keysType), lines, lines, translationProvider);
            }
        }

        return lines;
    }

}
