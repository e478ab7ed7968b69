/*
 * Converts event names in single-line literals to the project's script variant through
 * EventNameProvider, when the project changes script variant. Otherwise, or when the provider has
 * no name, the whole-lines translation is used. The original lines are kept when that translation
 * is empty as well.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.util.CancelIndicator;

/**
 * Process event names, converting them to the project script variant
 * when possible, otherwise using the lines translation.
 */
public class EventContentProcessor extends AbstractStringLiteralLinesProcessor {

    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private EventNameProvider eventNameProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Event");
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        // Process event names only as a single line

        List<String> lines = literal.lines(false);

        if (lines.size() == 1 && translationProvider.getProject().isChangeScriptVariant()) {

            // Any script variant other than RUSSIAN counts as non-Russian.
            boolean isRussina = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
            // The name is trimmed, so " Name " still matches. The returned name replaces the whole
            // line, dropping that whitespace.
            String eventName = lines.get(0).trim();

            // try to get event name in the target script variant
            String newName = eventNameProvider.getEventName(eventName, isRussina, literal);
            // A null result means the provider knows no such event, and processing falls through
            // to the lines translation.
            if (newName != null)
                return Arrays.asList(newName);
        }

        // Also used for multi-line literals and for projects not changing script variant.
        List<String> newLines = getLineTranslation(literal, lines, types, translationProvider, language, monitor);
        if (newLines.isEmpty())
            return lines;

        return newLines;
    }

}
