/*
 * Translates the text of a string literal that holds a query when the project's default language
 * or script variant changes, and returns the literal's lines in their new form. It first tries
 * stored translations for the lines. Only when those give nothing does it build a query schema
 * from the literal text and rewrite it through QlTextEditor. It then applies the union-keyword and
 * replace-params passes to literals carrying those types. The result must keep the source's line
 * count, and field maps from the editor are cached per resource and environment. Any failure is
 * logged and the untranslated source lines are returned.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.QueryFieldTranslationCache;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.ql.QlUtil;
import com.e1c.langtool.v8.dt.ql.translator.QlTextEditor;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.util.CancelIndicatorProgressMonitor;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * QL content string literals processor.
 */
@SuppressWarnings("restriction")
public class QueryContentProcessor
    extends DefaultStringLiteralContentProcessor
{

    /**
     * Used both to decide support and to gate the union and replace-params passes by literal type.
     */
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private ReplaceParamsContentProcessor replaceParamsContentProcessor;

    @Inject
    private IDependentQuerySchemaProvider dependentModelProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, LangToolDefaults.QUERY);
    }


    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor)
    {

        // These unchanged lines are what every early-exit and failure path returns.
        List<String> sourceLines = literal.lines(false);

        // With neither the default language nor the script variant changing there is nothing to
        // translate, so the source lines come back as they are.
        if (!isChangeDefaultLanguage(translationProvider) && !isChangeScriptVariant(translationProvider))
        {
            return sourceLines;
        }

        // The priority flag picks which lookup runs: per-line stored translations, or translations
        // found by context. A non-empty result from either is returned without parsing the query.
        boolean priority = isStringLiteralLinesFullTranslationStoredPriority(literal);

        List<String> newLines = priority
            ? getLineTranslation(literal, sourceLines, types, translationProvider, language, monitor)
            : getContextLineTranslation(literal, sourceLines, types, translationProvider, language, monitor);

        if (!newLines.isEmpty())
            return newLines;

        // A literal with no platform file is left untranslated rather than parsed as a query.
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return sourceLines;
        }

        String sourceQueryText = String.join("\n", sourceLines);

        String actualQueryText = BslUtils.getQueryText(literal);
        // True when the text from BslUtils.getQueryText differs in length from the joined source
        // lines. The editor then works on that text, and its result is spliced back into the full
        // source further down.
        boolean processTrimed = actualQueryText.length() != sourceQueryText.length();

        // The text function given to the provider always yields actualQueryText, so the schema is
        // built from that text and not from the raw lines.
        QuerySchema query = dependentModelProvider.getQuerySchema(literal,
            BslPackage.Literals.STRING_LITERAL__LINES, (s1, f) -> actualQueryText, monitor);
        if (query == null)
        {
            BslPlugin
                .log(BslPlugin.createWarningStatus("Can't create bls query object from text: \n\n" + sourceQueryText));

            // Without a schema the literal falls back to the base class processing.
            return super.process(literal, types, translationProvider, language, monitor);
        }

        QlTextEditor qlProcessor = QlTextEditor.create(translationProvider, query, true);
        try
        {
            qlProcessor.process(new CancelIndicatorProgressMonitor(monitor));
            String queryText = qlProcessor.getProcessedText();

            // A cancelled run or a null processed text leaves the literal untranslated. The
            // finally block still releases the schema.
            if (monitor.isCanceled() || queryText == null)
            {
                return sourceLines;
            }

            if (processTrimed)
            {
                // Splices the processed text back into the source. For example, with source "\n
                // Q\n", actualQueryText "Q" and processed text "P", the result is "\n  P\n", so
                // the surrounding lines are kept.
                queryText = sourceQueryText.replace(actualQueryText, queryText);
            }
            // The limit of -1 keeps trailing empty strings, so a text ending in a newline keeps
            // its final empty line and the count stays comparable with sourceLines.
            List<String> lines = Arrays.asList(queryText.split("\n", -1));
            if (typeComputer.containsAnyType(types, new String[] { "Union-Query" }))
                lines = replaceQlKeywordUnion(lines, translationProvider);

            if (typeComputer.containsAnyType(types, new String[] { "Replace-params" }))
                lines = replaceReplaceParams(literal, types, lines, translationProvider, monitor);

            // This exception is caught by the catch below and logged with the literal's URI, and
            // the source lines are returned instead.
            if (sourceLines.size() != lines.size())
            {
                throw new RuntimeException(MessageFormat.format("Query source lines: {0} and traslated into {1} lines",
                    sourceLines.size(),
                    lines.size()));
            }
            // Field maps from the editor go into the project's QueryFieldTranslationCache, keyed
            // by the literal's resource and its enclosing Environmental container.
            if (!qlProcessor.getFieldMaps()
                .isEmpty())
            {
                QueryFieldTranslationCache cache = translationProvider.getCache(QueryFieldTranslationCache.class);
                Environmental env = EcoreUtil2.getContainerOfType(literal, Environmental.class);
                cache.put(literal.eResource(), env, qlProcessor.getFieldMaps());
            }

            return lines;
        }
        catch (Throwable e)
        {
            // A null message is replaced so the logged text never reads "null".
            String message = e.getMessage();
            if (StringUtils.isNullOrEmpty(message))
            {
                message = ""; //$NON-NLS-1$
            }
            final URI uri = EcoreUtil.getURI(literal);
            message = "Cannot translate QL String literal: " + uri + "\n\n" + message;
            IStatus status = BslPlugin.createErrorStatus(message, e);
            BslPlugin.log(status);
        }
        finally
        {
            // Runs on every exit from the try block, including the returns inside it, so the query
            // cache entry and the loaded schema are released.
            QlUtil.cleanUpQueryCache(query);
            dependentModelProvider.unload(query);
        }
        return sourceLines;
    }

    @Override
    protected boolean needToTranslateByKeys()
    {
        return false;
    }

    @Override
    protected ContextTranslationKey createLinesTranslationKey(StringLiteral literal, String sourceString)
    {
        // Inserts "String" and the trimmed source text before the last segment of the literal's
        // lines key. For example, a key a/b/last becomes a/b/String/<trimmed text>/last. The
        // trimmed text is also the key's value.
        FeatureKey featureKey = translationKeyProvider.getFeatureKey(literal,
            BslFeatureSettings.Literals.STRING_LITERAL__LINES);
        IFile file = resourceLookup.getPlatformResource(literal);

        featureKey = featureKey.skipLast(1)
            .append("String")
            .append(sourceString.trim())
            .append(featureKey.getLastSegment());

        return new ContextTranslationKeyImpl(file,
            featureKey,
            BslFeatureSettings.Literals.STRING_LITERAL__LINES,
            sourceString.trim());
    }

    private List<String> replaceQlKeywordUnion(List<String> lines,
        IProjectTranslationProvider translationProvider)
    {
        // Union keywords are rewritten only when the script variant changes, with the project's
        // script variant as the target.
        if (!isChangeScriptVariant(translationProvider))
        {
            return lines;
        }
        return QlUnionContentProcessor.replaceLines(lines,
            getScriptVariant(translationProvider));

    }

    private List<String> replaceReplaceParams(StringLiteral literal, Collection<LiteralType> types,
        List<String> lines, IProjectTranslationProvider translationProvider, CancelIndicator monitor)
    {

        // Runs only when the default language changes. It translates into the project's default
        // language, not the language passed to process.
        if (!isChangeDefaultLanguage(translationProvider))
        {
            return lines;
        }
        TranslateLanguage language = translationProvider.getProject()
            .getDefaultLanguage();

        return replaceParamsContentProcessor.process(literal, types, lines, translationProvider, language, monitor);
    }

    private ScriptVariant getScriptVariant(IProjectTranslationProvider translationProvider)
    {
        return translationProvider.getProject()
            .getScriptVariant();
    }
}
