/*
 * Collects translatable strings from a "Query-part" string literal by tokenising its joined lines
 * with QlPartStringParser. Keywords and functions are skipped. String literals and comments that
 * are non-blank words become non-computed feature values. Every other token for which the parser
 * yields a key becomes a key value, whose computed flag comes from the internalize provider. Each
 * value maps the default language to its key's value, is filled for the configured languages, and
 * is handed to the context's add action.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.ql.QlPartStringParser;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.Token;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Query part string literals collector.
 */
public class QueryPartCollector
    extends AbstractQueryPartProcessor
{

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, new String[] { "Query-part" });
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context,
        IProgressMonitor monitor)
    {
        // Nothing is collected unless the parameters ask for model strings.
        if (!context.getParameters()
            .isCollectModelStrings())
        {
            return;
        }
        if (monitor.isCanceled())
        {
            return;
        }

        List<String> lines = literal.lines(false);

        // A literal without a platform file or a V8 project yields no values.
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return;
        }
        IV8Project project = v8ProjectManager.getProject(literal);
        if (project == null)
        {
            return;
        }
        String literalContent = String.join("\n", lines);
        FeatureKey featureKey = context.getFeatureKeyProvider()
            .getKey(literal);
        // The flag is true when the project's script variant is ENGLISH. It is passed to the
        // internalize lookup for every key.
        boolean isTranslatedToRussian = project.getScriptVariant()
            .equals(ScriptVariant.ENGLISH);

        QlPartStringParser parser = getQlPartStringParser(literalContent);
        Iterator<Token> iterator = parser.iterator();
        while (iterator.hasNext())
        {
            // Checked once per token, so cancellation keeps the values already added and drops the
            // rest.
            if (monitor.isCanceled())
            {
                return;
            }
            Token token = iterator.next();
            // Keyword and function tokens are never collected.
            if (parser.isKeyword(token) || parser.isFunction(token))
            {
                continue;
            }

            if (parser.isStringLiteral(token))
            {

                String literalText = getStringLiteralContent(token, parser).trim();
                // Blank text, or text that isNotWord rejects, is skipped, and the continue below
                // still moves on to the next token.
                if (!StringUtils.isBlank(literalText) && !StringUtils.isNotWord(literalText))
                {
                    FeatureValue keyValue = createStringLiteralFeatureValue(featureKey, file, literalText);
                    // The default language entry is the key's own value. fillLocalStrings is then
                    // called with the configured languages.
                    Map<String, String> nls = Maps.newHashMap();
                    nls.put(context.getDefaultLanguageCode(), keyValue.getContextKey()
                        .getValue());
                    FeaturesCollectorUtil.fillLocalStrings(keyValue, nls, context.getParameters()
                        .getLanguages());
                    context.getAddAction()
                        .accept(literal, keyValue);
                }
                continue;
            }
            if (parser.isComment(token))
            {
                String comment = getCommentContent(token, parser).trim();
                if (!StringUtils.isBlank(comment) && !StringUtils.isNotWord(comment))
                {
                    FeatureValue keyValue = createCommentFeatureValue(featureKey, file, comment);
                    Map<String, String> nls = Maps.newHashMap();
                    nls.put(context.getDefaultLanguageCode(), keyValue.getContextKey()
                        .getValue());
                    FeaturesCollectorUtil.fillLocalStrings(keyValue, nls, context.getParameters()
                        .getLanguages());
                    context.getAddAction()
                        .accept(literal, keyValue);
                }
                continue;
            }
            // Tokens for which getKey returns null produce nothing.
            String key = getKey(token, parser);

            if (key != null)
            {
                boolean isKeyComputed = isKeyComputed(literal, key, isTranslatedToRussian);
                // The collect model type setting decides whether a key in this computed state is
                // kept. The other two flags are passed as false.
                if (!TranslationUtils.isValidValueForCollectModelType(isKeyComputed,
                    false,
                    false,
                    context.getParameters()
                        .getCollectModelType()))
                {
                    continue;
                }

                FeatureValue keyValue = createKeyFeatureValue(featureKey, file, key, isKeyComputed);
                Map<String, String> nls = Maps.newHashMap();
                nls.put(context.getDefaultLanguageCode(), keyValue.getContextKey()
                    .getValue());
                FeaturesCollectorUtil.fillLocalStrings(keyValue, nls, context.getParameters()
                    .getLanguages());
                context.getAddAction()
                    .accept(literal, keyValue);
            }
        }
    }

    /**
     * A key counts as computed when the internalize provider returns a non-empty enum value for it
     * with the given isTranslatedToRussian flag.
     */
    protected boolean isKeyComputed(StringLiteral literal, String key, boolean isTranslatedToRussian)
    {
        boolean isKeyComputed = false;

        if (StringUtils.isNotEmpty(internalizeDbViewTermsProvider.getInternalizeEnumValue(key, isTranslatedToRussian)))
        {
            isKeyComputed = true;
        }
        return isKeyComputed;
    }

    @Override
    protected boolean isLinesComputedByDefault()
    {
        return true;
    }

    protected FeatureValue createKeyFeatureValue(FeatureKey featureKey, IFile file, String key, boolean isKeyComputed)
    {
        return new PersistableFeatureValue(createKeyContextTranslationKey(file, featureKey, key), isKeyComputed);
    }

    /**
     * String literal and comment values are always created as not computed, whereas key values
     * carry the result of isKeyComputed.
     */
    protected FeatureValue createStringLiteralFeatureValue(FeatureKey featureKey, IFile file, String content)
    {
        return new PersistableFeatureValue(createStringLiteralContextTranslationKey(file, featureKey, content), false);
    }

    protected FeatureValue createCommentFeatureValue(FeatureKey featureKey, IFile file, String content)
    {
        return new PersistableFeatureValue(createCommentContextTranslationKey(file, featureKey, content), false);
    }
}
