/*
 * Reports syntax errors and warnings of queries written in string literals, placing each on the
 * literal line it refers to. check handles only query-typed literals. If such a literal is also
 * Replace-params typed and some line still holds a reportable replace parameter under
 * QueryReplaceParamValidator's rules, parsing is skipped. Otherwise the schema is built by the
 * dependent schema provider from BslUtils.getQueryText, and a null schema is itself reported. The
 * schema resource's diagnostics are shifted by getLineShift before being added, and the query
 * cache is cleaned in a finally block afterwards.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.ql.QlUtil;
import com.e1c.langtool.v8.dt.xtext.MonitorBasedCancelIndicator;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.service.OperationCanceledError;

/**
 * Validation the syntax of query in string literal
 *
 */
public class QuerySyntaxValidator
    extends BasicCheck
{
    private static final String CHECK_ID = "module-query-syntax"; //$NON-NLS-1$

    @Inject
    protected IResourceLookup resourceLookup;

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    /**
     * Builds a QuerySchema for the literal's lines feature from the text returned by getQueryText.
     */
    @Inject
    private IDependentQuerySchemaProvider dependentModelProvider;

    @Override
    public String getCheckId()
    {
        return CHECK_ID;
    }

    @Override
    protected void configureCheck(CheckConfigurer builder)
    {
        builder.title(Messages.QuerySyntaxValidator_title)
            .description(Messages.QuerySyntaxValidator_description)
            .complexity(CheckComplexity.NORMAL)
            .severity(IssueSeverity.CRITICAL)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.ERROR)
            .module()
            .checkedObjectType(BslPackage.Literals.STRING_LITERAL);
    }

    @Override
    protected void check(Object object,
                         ResultAcceptor resultAcceptor,
                         ICheckParameters parameters,
                         IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return;
        }

        StringLiteral literal = (StringLiteral)object;
        if (!typeComputer.containsAnyType(literal, LangToolDefaults.QUERY)
            || monitor.isCanceled())
        {
            return;
        }

        // Check replace params
        if (typeComputer.containsAnyType(literal, new String[] { "Replace-params" }) //$NON-NLS-1$
            && !isValidReplaceParams(literal))
        {
            return;
        }

        QuerySchema query = getQuerySchema(literal, monitor);
        // getQuerySchema also returns null on cancellation, so cancellation is tested first; a
        // canceled run therefore never reports a load failure.
        if(monitor.isCanceled())
        {
            return;
        }
        if (query == null)
        {
            String message =
                Messages.QuerySyntaxValidator_Query_load_from_strinng_literal_lines_return_no_QL_object;
            resultAcceptor.addIssue(message, BslPackage.Literals.STRING_LITERAL__LINES);
            return;
        }

        Resource resource = query.eResource();
        // A schema that is not attached to a resource has no errors or warnings to report.
        if (resource == null)
        {
            return;
        }
        int lineShift = getLineShift(literal, query);
        // The finally block makes the cache cleanup run even if adding an issue throws.
        try
        {
            addResourceDiagnostics(resultAcceptor, resource, lineShift);
        }
        finally
        {
            QlUtil.cleanUpQueryCache(query);
        }
    }

    /**
     * Applies the same per-line rules as QueryReplaceParamValidator.check, without the skip
     * pattern. It returns false at the first line with a reportable key, and like that check it
     * never examines the last line.
     */
    protected boolean isValidReplaceParams(StringLiteral literal)
    {
        List<String> lines = literal.lines(false);
        for (int i = 0; i < lines.size() - 1; i++)
        {
            String line = lines.get(i);
            Map<String, String> params = Utils.getParamsMapFromNls(line);
            Set<String> keys = QueryReplaceParamValidator.getKeysBeforeComment(line, params);
            if (keys.isEmpty()
                || QueryReplaceParamValidator.isLikeKeyword(line, params)
                || QueryReplaceParamValidator.isParameterInStringLiteral(line, params))
            {
                continue;
            }
            return false;
        }
        return true;
    }

    protected void addResourceDiagnostics(ResultAcceptor resultAcceptor, Resource resource, int lineShift)
    {
        for (Resource.Diagnostic error : resource.getErrors())
        {
            int i = error.getLine() - 1 + lineShift;
            String message = getErrorMessage(error);
            resultAcceptor.addIssue(message, BslPackage.Literals.STRING_LITERAL__LINES, i);
        }
        // Warnings are added the same way as errors, so both appear with this check's configured
        // issue type.
        for (Resource.Diagnostic warning : resource.getWarnings())
        {
            int i = warning.getLine() - 1 + lineShift;
            String message = getErrorMessage(warning);
            resultAcceptor.addIssue(message, BslPackage.Literals.STRING_LITERAL__LINES, i);
        }
    }

    protected QuerySchema getQuerySchema(StringLiteral literal, IProgressMonitor monitor)
    {
        // Without a workspace file no schema is built, which check reports as a load failure
        // unless the run was canceled.
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return null;
        }

        try
        {
            return dependentModelProvider.getQuerySchema(literal,
                                                         BslPackage.Literals.STRING_LITERAL__LINES,
                                                         this::getQueryText,
                                                         new MonitorBasedCancelIndicator(monitor));
        }
        catch (OperationCanceledError | OperationCanceledException e)
        {
            // The exception is logged only when the monitor itself is not canceled; null is
            // returned in both cases.
            if (!monitor.isCanceled())
            {
                BslPlugin.logError(e);
            }
            return null;
        }
    }

    protected String getErrorMessage(Resource.Diagnostic error)
    {
        return MessageFormat.format(Messages.QuerySyntaxValidator_Query_in_string_literal___E,
                                    error.getMessage());
    }

    protected int getLineShift(StringLiteral literal, QuerySchema query)
    {
        int lineShift = 0;
        ICompositeNode node = NodeModelUtils.findActualNodeFor(query);
        if (node != null)
        {
            int end = node.getRootNode().getTotalEndLine();
            if (end < literal.getLines().size())
            {
                lineShift = literal.getLines().size() - end;
            }
        }
        return lineShift;
    }

    /**
     * Method reference target for the schema provider. The feature argument is ignored, and the
     * cast relies on receiving the literal passed in getQuerySchema.
     */
    private String getQueryText(EObject object, EStructuralFeature feautre)
    {
        return BslUtils.getQueryText((StringLiteral)object);
    }
}
