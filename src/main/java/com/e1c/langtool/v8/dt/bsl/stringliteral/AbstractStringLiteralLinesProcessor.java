/*
 * Looks up whole-literal translations for string literals. The literal's lines are joined with
 * newlines, and a context key is built from the literal's file, its lines feature key and the
 * trimmed text. That key is passed to the project translation provider, either for any string or
 * context translation or for context-stored values only. A found translation is split back into
 * lines, and the source's surrounding whitespace is restored when the translation lost it. Lookups
 * run only when the project changes its default language or script variant. Otherwise the empty
 * list means "no translation", and subclasses then keep the original lines.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Declares no abstract methods itself; isSupport and process come from
 * TypedStringLiteralContentProcessor and are left to subclasses, which call the protected helpers
 * below.
 */
public abstract class AbstractStringLiteralLinesProcessor implements TypedStringLiteralContentProcessor {

    /**
     * The three services are set by Guice field injection, so they stay null unless the instance
     * is created through the injector.
     */
    @Inject
    private ITranslationFeatureKeyProvider translationKeyProvider;
    @Inject
    private IResourceLookup resourceLookup;
    @Inject
    private BslPreferences bslPreferences;

    /**
     * Find translation for String literal lines
     */
    protected List<String> getLineTranslation(StringLiteral literal, List<String> content,
            Collection<LiteralType> types, IProjectTranslationProvider translationProvider, TranslateLanguage language,
            CancelIndicator monitor) {

        // A null content list means "use the literal's own lines", read with lines(false) just as
        // the subclasses read them.
        if (content == null)
            content = literal.lines(false);

        // When neither the default language nor the script variant changes, there is nothing to
        // translate, and the method falls through to the empty list.
        if (isChangeDefaultLanguage(translationProvider) || isChangeScriptVariant(translationProvider)) {

            // For example, the lines ["Hello", "world"] give "Hello\nworld". This joined string is
            // both the source of the key text and the template that formatTranslation reshapes.
            String sourceString = String.join("\n", content);

            ContextTranslationKey key = createLinesTranslationKey(literal, sourceString);

            // Try to find string or context translation
            String translation = translationProvider.getTranslation(literal, key, language);

            // An empty translation counts as not found, so an empty string never replaces the
            // literal's text.
            if (StringUtils.isNotEmpty(translation)) {
                return formatTranslation(literal, sourceString, translation);
            }
        }
        // The empty list is the "not found" signal; callers such as EventContentProcessor and
        // DcsParameterContentProcessor then return the original lines.
        return Collections.emptyList();
    }

    /**
     * The text part of the key is trimmed, so "  Hello\n" and "Hello" give the same key text for
     * the same file and feature key.
     */
    protected ContextTranslationKey createLinesTranslationKey(StringLiteral literal, String sourceString) {

        FeatureKey featureKey = translationKeyProvider.getFeatureKey(literal,
                BslFeatureSettings.Literals.STRING_LITERAL__LINES);
        IFile file = resourceLookup.getPlatformResource(literal);

        return new ContextTranslationKeyImpl(file, featureKey, BslFeatureSettings.Literals.STRING_LITERAL__LINES,
                sourceString.trim());
    }

    // clean translation
    private List<String> formatTranslation(StringLiteral literal, String sourceString, String translation) {

        String sourceTrimed = sourceString.trim();

        // Precedence makes this (A && B) || (C && D). The first pair holds when both the
        // translation and the trimmed source have fewer lines than the literal, meaning trimming
        // removed blank lines. The second pair holds when the source had surrounding whitespace
        // and the translation has none. For example, source " Hello " (7 chars, trimmed "Hello")
        // with translation "Hallo" becomes " Hallo ".
        if (translation.split("\n", -1).length < literal.getLines().size()
                && sourceTrimed.split("\n", -1).length < literal.getLines().size()
                || sourceString.length() != sourceTrimed.length() && translation.trim().length() == translation.length())
            translation = sourceString.replace(sourceTrimed, translation);

        // Carriage returns are dropped, so CRLF text leaves no "\r" at line ends. The -1 limit
        // keeps trailing empty strings, so "a\n" gives ["a", ""] and a final empty line survives.
        String[] lines = translation.replace("\r", "").split("\n", -1);
        // Returns a new mutable list, independent of the split array.
        return Lists.newArrayList(lines);
    }

    /**
     * Finds only context stored translations
     */
    protected List<String> getContextLineTranslation(StringLiteral literal, List<String> content,
            Collection<LiteralType> types, IProjectTranslationProvider translationProvider, TranslateLanguage language,
            CancelIndicator monitor) {

        // Same null fallback as getLineTranslation, so both lookups read identical lines for a
        // literal.
        if (content == null)
            content = literal.lines(false);

        // The same project-change guard applies, so with no language or script-variant change no
        // context storage is read.
        if (isChangeDefaultLanguage(translationProvider) || isChangeScriptVariant(translationProvider)) {

            String sourceString = String.join("\n", content);

            ContextTranslationKey key = createLinesTranslationKey(literal, sourceString);

            // Try to find context translation only
            String translation = translationProvider.getStoredTranslation(key, language,
                    ITranslationStorageProvider.Storage.Type.CONTEXT);

            // The result goes through the same formatTranslation, so whitespace restoration also
            // applies to context-stored values.
            if (StringUtils.isNotEmpty(translation)) {
                return formatTranslation(literal, sourceString, translation);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Read from the provider's project on every call; nothing is cached here.
     */
    protected boolean isChangeDefaultLanguage(IProjectTranslationProvider translationProvider) {
        return translationProvider.getProject().isChangeDefaultLanguage();
    }

    protected boolean isChangeScriptVariant(IProjectTranslationProvider translationProvider) {
        return translationProvider.getProject().isChangeScriptVariant();
    }

    /**
     * Try to fix translation case
     */
    protected String fixKeyTranslationCase(String key, String translation) {

        // case is changed only for multi-char keys or single-char translations
        boolean mayUpdate = key.length() > 1 || translation.length() == 1;

        // A single-char key with a longer translation keeps the translation as is, e.g. key "a"
        // with "ab". Key "OK" (length 2, upper case) turns "Ok" into "OK". Key "A" with "b" gives
        // "B". A key for which neither check holds leaves the translation unchanged.
        if (mayUpdate && StringUtils.isUpperCase(key))
            return translation.toUpperCase();
        else if (mayUpdate && StringUtils.isLowerCase(key))
            return translation.toLowerCase();
        else
            return translation;
    }

    /**
     * Return true if stored value must have priority over translator API
     */
    protected boolean isStringLiteralLinesFullTranslationStoredPriority(StringLiteral literal) {
        // A literal without a project gets false, meaning stored values take no priority.
        IProject project = resourceLookup.getProject(literal);
        if (project == null)
            return false;
        // Properties are fetched per call, so a preference change is seen on the next literal.
        TranslatorProperties props = bslPreferences.getTranslatorProperties(project);
        return props.isStringLiteralLinesFullTranslationStoredPriority();
    }

}
