/*
 * Contract for the content processors that TypedStringLiteralRegistry loads and filters by
 * isSupport; process returns the literal's lines rewritten for translation, and by default returns
 * them as they are.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.util.CancelIndicator;

public interface TypedStringLiteralContentProcessor
{
    boolean isSupport(StringLiteral literal, Collection<LiteralType> types);

    default List<String> process(StringLiteral literal,
        Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider,
        TranslateLanguage translateLanguage,
        CancelIndicator monitor)
    {
        return literal.lines(false);
    }
}
