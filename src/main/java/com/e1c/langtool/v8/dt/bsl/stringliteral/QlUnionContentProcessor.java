/*
 * Rewrites union keywords in QL-Union and QL-Union-all literals to match the script variant of the
 * project being translated. process reads the literal's lines and passes them, with the project's
 * script variant, to replaceLines. replaceLines is static, so other code can call it without an
 * instance. Only lines that consist of the keyword alone after trimming are changed; all other
 * lines are copied as they are.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.util.CancelIndicator;

@Singleton
public class QlUnionContentProcessor implements TypedStringLiteralContentProcessor {
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, "QL-Union", "QL-Union-all");
    }

    @Override
    public List<String> process(StringLiteral literal,
        Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider,
        TranslateLanguage language, CancelIndicator monitor)
    {
        // An empty literal is returned as is, without looking up the project.
        List<String> lines = literal.lines(false);
        if (lines.isEmpty())
        {
            return lines;
        }

        ScriptVariant sv = translationProvider.getProject().getScriptVariant();
        return replaceLines(lines, sv);
    }

    public static List<String> replaceLines(List<String> lines, ScriptVariant sv) {
        // The output keeps the input's size and order, one line per input line.
        List<String> newLines = new ArrayList<String>(lines.size());
        for (String content : lines)
        {
            // Each branch compares the whole trimmed line, so "UNION ALL" never falls into the
            // plain "UNION" branch. replace keeps the surrounding indentation: for the Russian
            // variant, "  UNION ALL" becomes "  ОБЪЕДИНИТЬ ВСЕ". A line already in the target
            // language is copied unchanged, as is every line for any variant other than these two.
            if (sv.equals(ScriptVariant.RUSSIAN) && content.trim().equals("UNION ALL")) //$NON-NLS-1$
            {
                newLines.add(content.replace("UNION ALL", "ОБЪЕДИНИТЬ ВСЕ")); //$NON-NLS-1$ //$NON-NLS-2$
            } else  if (sv.equals(ScriptVariant.RUSSIAN) && content.trim().equals("UNION")) { //$NON-NLS-1$ 
                newLines.add(content.replace("UNION", "ОБЪЕДИНИТЬ")); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (sv.equals(ScriptVariant.ENGLISH) && content.trim().equals("ОБЪЕДИНИТЬ ВСЕ")) { //$NON-NLS-1$
                newLines.add(content.replace("ОБЪЕДИНИТЬ ВСЕ", "UNION ALL")); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (sv.equals(ScriptVariant.ENGLISH) && content.trim().equals("ОБЪЕДИНИТЬ")){ //$NON-NLS-1$
                newLines.add(content.replace("ОБЪЕДИНИТЬ", "UNION")); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                newLines.add(content);
            }
        }
        return newLines;
    }

}
