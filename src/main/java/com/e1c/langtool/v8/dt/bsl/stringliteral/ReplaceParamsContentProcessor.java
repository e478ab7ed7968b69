/*
 * Produces the translated lines of a "Replace-params" string literal. The public entry first tries
 * a whole-literal translation, taking either the full line store or the context store, whichever
 * has priority for the literal. Only when that yields nothing does it fall back to the
 * per-parameter pass, which rebuilds each line by swapping each parameter's text for its stored
 * translation, using keys that mirror ReplaceParamsCollector. If no parameter translation exists
 * at all, the pass tries the full line translation once more. When the default language is not
 * being changed, the literal has no file, or the run is cancelled, the original lines come back.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.xtext.util.CancelIndicator;

@Singleton
public class ReplaceParamsContentProcessor extends AbstractStringLiteralLinesProcessor
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private ITranslationFeatureKeyProvider translationKeyProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        // Supported only when "Replace-params" is the literal's sole type, so a literal that also
        // has any other type is not handled here.
        if (stringLiteralTypes.size() == 1
                && typeComputer.containsAnyType(stringLiteralTypes, "Replace-params"))
        {
            return true;
        }
        return false;
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> stringLiteralTypes,
            IProjectTranslationProvider translationProvider, TranslateLanguage translateLanguage,
            CancelIndicator monitor)
    {
        List<String> origLines = literal.lines(false);
        List<String> newLines;
        // The priority flag decides which whole-literal translation is tried; the other one is not
        // tried on this path.
        boolean priorityLineTranslation = isStringLiteralLinesFullTranslationStoredPriority(literal);
        if (priorityLineTranslation)
        {
            newLines = getLineTranslation(literal, origLines, stringLiteralTypes, translationProvider, translateLanguage,
                    monitor);
        }
        else
        {
            newLines = getContextLineTranslation(literal, origLines, stringLiteralTypes, translationProvider,
                    translateLanguage, monitor);
        }
        // An empty result means no whole-literal translation was found. A non-empty one is
        // returned as it is, without parameter substitution.
        if (!newLines.isEmpty())
        {
            return newLines;
        }
        // if context translation not found
        return process(literal, stringLiteralTypes, origLines, translationProvider, translateLanguage, monitor);
    }

    public List<String> process(StringLiteral literal, Collection<LiteralType> stringLiteralTypes,
            List<String> lines, IProjectTranslationProvider translationProvider, TranslateLanguage translateLanguage,
            CancelIndicator monitor)
    {
        // Without a change of default language there is nothing to translate, so the input lines
        // are returned unchanged.
        if (!isChangeDefaultLanguage(translationProvider))
        {
            return lines;
        }
        List<String> newSrcLines = new ArrayList<>(lines.size());
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return lines;
        }
        String fullPath = file.getFullPath().toString();
        // Uses the same key base as the collector: the literal key minus its last segment, to
        // which each parameter appends its name and "Param".
        FeatureKey featureKey = translationKeyProvider.getKey(literal).skipLast(1);
        boolean anyTranslationFound = false;
        for (String line : lines)
        {
            // On cancel the original lines are returned, and any lines already rebuilt are
            // discarded.
            if (monitor.isCanceled())
            {
                return lines;
            }
            // newLine accumulates replacements, so each parameter is substituted into the result
            // left by the previous one on the same line.
            String newLine = line;
            Map<String, String> params = Utils.getParamsMapFromNls(line);
            if (!params.isEmpty())
            {
                for (Map.Entry<String, String> param : params.entrySet())
                {

                    // The lookup key is built from the parameter name, not its pattern, so
                    // translations collected by ReplaceParamsCollector are found.
                    ContextTranslationKey paramKey = createStringSingleParam(literal, featureKey, fullPath,
                            param.getKey());
                    String translation = translationProvider.getStoredTranslation(paramKey, translateLanguage,
                            new ITranslationStorageProvider.Storage.Type[0]);

                    // One translated parameter anywhere in the literal is enough to skip the full
                    // line fallback below.
                    if (StringUtils.isNotEmpty(translation))
                    {
                        anyTranslationFound = true;
                    }

                    newLine = getReplacedParameter(newLine, param.getKey(), param.getValue(), translation);
                }
                newSrcLines.add(newLine);
            }
            else
            {
                // A line without parameters is copied unchanged.
                newSrcLines.add(line);
            }
        }
        // The full line translation is tried only when no parameter on any line had a translation.
        // If that is empty too, newSrcLines is returned, and it then equals the input.
        if (!anyTranslationFound)
        {
            // No parameter translation found, try the full line translation
            List<String> lineTranslation = getLineTranslation(literal, lines, stringLiteralTypes, translationProvider,
                    translateLanguage, monitor);
            if (!lineTranslation.isEmpty())
            {
                return lineTranslation;
            }
        }

        return newSrcLines;
    }

    /**
     * Replaces the key inside the parameter's pattern, then every occurrence of that pattern in
     * the line. For example, if the key were "Sum" with pattern "[Sum]" and translation "Total",
     * "Paid [Sum]" would become "Paid [Total]". A null or empty translation leaves the line as it
     * was.
     */
    private String getReplacedParameter(String origLine, String key, String pattern, String translation)
    {
        if (StringUtils.isNullOrEmpty(translation))
        {
            return origLine;
        }
        String newPattern = pattern.replace(key, translation);
        return origLine.replace(pattern, newPattern);
    }

    private ContextTranslationKey createStringSingleParam(StringLiteral literal, FeatureKey featureKey, String featureLocation,
            String key)
    {
        return new ContextTranslationKeyImpl(featureLocation,
                featureKey.append(key).append("Param"), BslFeatureSettings.Literals.STRING_LITERAL__PARAM, key);

    }

}
