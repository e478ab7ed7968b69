/*
 * Translates comma-separated lists of type names in literals whose content types include "Types".
 * Each line is split at commas, and each trimmed name is translated with the inherited
 * getTypeName. The line is then rebuilt by copying the text between names verbatim, so commas and
 * spaces survive.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.CancelIndicator;

public class TypesContentProcessor
    extends TypeContentProcessor
{
    @Inject
    public TypesContentProcessor(IStringLiteralTypeComputer typeComputer,
        IQualifiedNameConverter qualifiedNameConverter,
        ITranslatedSymbolicNameService translatedSymbolicNameService,
        IScopeProvider scopeProvider)
    {
        super(typeComputer, qualifiedNameConverter, translatedSymbolicNameService, scopeProvider);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralContentProcessor#isSupport(com._1c.g5.v8.dt.bsl.model.
     * StringLiteral, java.util.Collection)
     */
    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // Only the content types matter; the literal is not inspected.
        return typeComputer.containsAnyType(types, "Types");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.e1c.langtool.v8.dt.bsl.stringliteral.TypeContentProcessor#process(com._1c.g5.v8.dt.bsl.model.
     * StringLiteral, java.util.Collection, com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider,
     * com.e1c.langtool.platform.TranslateLanguage, org.eclipse.xtext.util.CancelIndicator)
     */
    @Override
    public List<String> process(StringLiteral literal,
        Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider,
        TranslateLanguage language,
        CancelIndicator monitor)
    {
        List<String> lines = literal.lines(false);

        if (lines.isEmpty())
        {
            return lines;
        }
        // One output line is produced per input line, so the line structure is kept.
        List<String> newLines = new ArrayList<>(lines.size());

        for (String literalString : lines)
        {
            StringBuilder sb = new StringBuilder();
            // position is the index just past the last name written, so the text before the next
            // name, separators included, is copied as it stands.
            int position = 0;
            String[] typeNames = literalString.split(",");
            for (int i = 0; i < typeNames.length; i++)
            {
                String typeName = typeNames[i];
                typeName = typeName.trim();
                String newTypeName = getTypeName(typeName, literal, translationProvider);
                // Searching from position finds this occurrence rather than an earlier one. For
                // "A, B", the name A is found at 0 and written, and position becomes 1. Then B is
                // found at 3, ", " is copied and the new B is written.
                int found = literalString.indexOf(typeName, position);

                if (found > -1)
                {
                    if (found > position)
                    {
                        sb.append(literalString.substring(position, found));
                    }
                    sb.append(newTypeName);
                    position = found + typeName.length();
                }
            }
            // Copies whatever follows the last name, such as a trailing comma, which split drops
            // from typeNames.
            if (position < literalString.length())
            {
                sb.append(literalString.substring(position));
            }
            newLines.add(sb.toString());
        }

        return newLines;
    }

}
