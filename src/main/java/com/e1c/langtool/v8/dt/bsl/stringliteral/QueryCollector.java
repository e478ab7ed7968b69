/*
 * Collects translatable strings from string literals typed as queries. It builds a query schema
 * from the literal through the dependent query schema provider and hands the schema's translation
 * source to the collecting service. The model strings inside the query are collected instead of
 * the literal text. When no schema can be built for a non-empty literal, it falls back to the
 * inherited plain-string collection. Query literals are never treated as computed values or
 * collected by keys. Keys for literal lines carry the trimmed line content as a path segment.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.ql.QlUtil;
import com.e1c.langtool.v8.dt.xtext.MonitorBasedCancelIndicator;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class QueryCollector
    extends DefaultStringLiteralCollector
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private IDependentQuerySchemaProvider dependentModelProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, LangToolDefaults.QUERY);
    }

    @Override
    protected boolean isLinesComputedByDefault()
    {
        return true;
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
    {
        // Nothing is collected unless the parameters ask for model strings.
        if (!context.getParameters().isCollectModelStrings())
        {
            return;
        }

        // resourceLookup is inherited. A literal that maps to no workspace file is skipped.
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return;
        }

        // The schema is built for the literal's lines feature, with getQueryText supplying the
        // text. The progress monitor serves as the cancel indicator.
        QuerySchema query = dependentModelProvider.getQuerySchema(
            literal, BslPackage.Literals.STRING_LITERAL__LINES,
            this::getQueryText, new MonitorBasedCancelIndicator(monitor));
        TranslationSource source = TranslationUtils.getTranslationSource(query);
        if (source != null)
        {
            try
            {
                // Any Throwable from collection is caught, logged with the literal's URI and text,
                // and added to the parameter errors. The method then returns normally instead of
                // propagating the failure.
                context.getCollectingService().forEachCollected(source,
                    context.getParameters(),
                    monitor,
                    context.getAddAction());
            }
            catch (Throwable e)
            {
                String literalContent = BslUtils.getString(literal);
                String message = MessageFormat.format("Cannot collect QL: {0} with text:\n{1}",
                    EcoreUtil.getURI(literal), literalContent);
                CollectingException collectingException = new CollectingException(message, e);
                BslPlugin.logError(collectingException);
                context.getParameters().getErrors().add(collectingException);
            }
            finally
            {
                // Runs after both success and failure, so the cache cleanup for this query is not
                // skipped.
                QlUtil.cleanUpQueryCache(query);
            }

            // no need to collect this query via its own focusing
            return;
        }
        else if (query == null
            && (literal.getLines().size() > 1 || !BslUtils.getString(literal).trim().isBlank()))
        {
            // the query could not be built, collect the non-empty literal as a plain string
            super.collectContent(literal, context, monitor);
        }
    }

    @Override
    protected boolean isComputedValue(StringLiteral literal, String content, CollectingContext context)
    {
        // Query content is never treated as a computed value.
        return false;
    }

    @Override
    protected boolean needToCollectByKeys()
    {
        return false;
    }

    @Override
    protected ContextTranslationKey createLiteralLinesContextTranslationKey(IFile file,
                                                                            FeatureKey featureKey,
                                                                            String content)
    {
        // The last segment is replaced by "String", then the trimmed content, then the original
        // last segment. For example, segments a, b, c with content " SELECT " become a, b, String,
        // SELECT, c.
        featureKey = featureKey.skipLast(1).append("String").append(content.trim()) //$NON-NLS-1$
            .append(featureKey.getLastSegment());
        return new ContextTranslationKeyImpl(file, featureKey,
            BslFeatureSettings.Literals.STRING_LITERAL__LINES, content);
    }

    private String getQueryText(EObject object, EStructuralFeature feautre)
    {
        StringLiteral literal = (StringLiteral)object;
        // The schema provider calls this with the literal as the object. The feature argument is
        // not used.
        return BslUtils.getQueryText(literal);
    }
}
