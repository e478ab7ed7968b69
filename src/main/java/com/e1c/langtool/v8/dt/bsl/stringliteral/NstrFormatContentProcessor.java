/*
 * Handles NStr literals that are also tagged Nstr-format. It reuses the whole translation flow of
 * NstrContentProcessor and changes only how each translation is produced. After the parent's
 * lookup and fallback, each translation is passed through FormatUtils.processFormatContent with
 * the project's script variant and the injected token provider.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.format.FormatInternalizeTokenProvider;
import com.e1c.langtool.v8.dt.format.FormatUtils;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Collection;

public class NstrFormatContentProcessor extends NstrContentProcessor
{
    @Inject
    private FormatInternalizeTokenProvider formatInternalizeTokenProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // Unlike the parent, this requires the Nstr-format tag, so the two processors accept
        // disjoint sets of literals.
        if (typeComputer.containsAnyType(types, new String[] { "NStr" }) && typeComputer.containsAnyType(types, //$NON-NLS-1$
            new String[] { "Nstr-format" })) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }

    @Override
    protected String getTranslation(StringLiteral literal, String sourceString, ContextTranslationKey contextKey,
        IProjectTranslationProvider translationProvider, TranslateLanguage language)
    {
        // Formatting runs after the fallback, so a missing translation still has its source text
        // passed through format processing.
        String translation = super.getTranslation(literal, sourceString, contextKey, translationProvider, language);
        ScriptVariant scriptVariant = translationProvider.getProject().getScriptVariant();
        translation = FormatUtils.processFormatContent(translation, scriptVariant, formatInternalizeTokenProvider);
        return translation;
    }
}
