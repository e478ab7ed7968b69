package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.rights.model.util.RightName;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.util.CancelIndicator;

/**
 * Process access right names, converting them to the project script variant.
 */
public class AccessRightContentProcessor implements TypedStringLiteralContentProcessor {

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Access-right");
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        List<String> lines = literal.lines(false);

        // An empty literal is returned as is.
        if (lines.isEmpty()) {
            return lines;
        }

        // Only the first line is looked at. The result always has exactly one element.
        String literalString = lines.get(0);
        // Any script variant other than RUSSIAN gets the English name.
        boolean isRussian = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
        return Arrays.asList(getRightName(literalString, isRussian));
    }

    /**
     * Returns a type access rights based on the script variant.
     *
     * @param literalString the {@link String} to check
     * @param isRussian     the selected project script variant {@link Boolean}
     *                      true if RUSSIAN false -- ENGLISH
     * @return the {@link String}
     */
    protected String getRightName(String literalString, boolean isRussian) {

        final RightName[] rightNames = RightName.values();
        for (int i = 0; i < rightNames.length; i++) {
            final RightName right = rightNames[i];
            // Either spelling matches, ignoring case. The first match is returned in its canonical
            // spelling, and unknown text comes back unchanged.
            if (literalString.equalsIgnoreCase(right.getNameRu()) || literalString.equalsIgnoreCase(right.getName()))
                return isRussian ? right.getNameRu() : right.getName();
        }
        return literalString;
    }

}
