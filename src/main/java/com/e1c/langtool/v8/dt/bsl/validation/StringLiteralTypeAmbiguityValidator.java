/*
 * Reports a BSL string literal whose types resolve to more than one typed content processor. check
 * first takes the types annotated on the literal and asks the registry for matching processors,
 * and only when that gives one or none does it compute the types and ask again. addMessage turns
 * whichever type set triggered the report into an issue. Type names are shown in Russian or
 * English according to the project's script variant. The check applies to module string literals
 * and is registered with the default-disabled extension.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralContentProcessor;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralRegistry;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Задача проверки строкового литерала на неоднозначность по типу значения
 */
public class StringLiteralTypeAmbiguityValidator
    extends BasicCheck
{
    /**
     * ID проверки
     */
    public static final String CHECK_ID = "string-literal-types"; //$NON-NLS-1$

    /**
     * Queried at most twice per literal: annotated types always, computed types only when the
     * annotated ones did not yield several processors.
     */
    @Inject
    private IStringLiteralTypeComputer literalTypeComputer;
    /**
     * Ambiguity is judged by the number of processors returned for the literal and its types, not
     * by the number of types.
     */
    @Inject
    private TypedStringLiteralRegistry typedStringLiteralRegistry;
    /**
     * Used only in addMessage, to read the project's script variant that picks the language of the
     * type names.
     */
    @Inject
    protected IV8ProjectManager v8ProjectManager;

    /**
     * Конструктор
     */
    public StringLiteralTypeAmbiguityValidator()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com._1c.g5.v8.dt.check.components.AbstractCheck#getCheckId()
     */
    @Override
    public String getCheckId()
    {
        return CHECK_ID;
    }

    /**
     * Creates check.
     * 
     * @param builder check builder
     */
    @Override
    protected void configureCheck(CheckConfigurer builder)
    {
        builder.title(Messages.StringLiteralTypeAmbiguityValidator_title) //
            .description(Messages.StringLiteralTypeAmbiguityValidator_description) //
            .complexity(CheckComplexity.NORMAL) //
            .severity(IssueSeverity.MAJOR) //
            .extension(new ModuleTopObjectNameFilterExtension()) //
            .extension(new DefaultDisbledCheckExtension()) //
            .issueType(IssueType.WARNING) //
            .module() //
            .checkedObjectType(BslPackage.Literals.STRING_LITERAL);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.e1c.g5.v8.dt.check.components.BasicCheck#check(java.lang.Object,
     * com.e1c.g5.v8.dt.check.components.BasicCheck.ResultAcceptor, com.e1c.g5.v8.dt.check.ICheckParameters,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
            return;

        StringLiteral literal = (StringLiteral)object;
        @NonNull
        Collection<LiteralType> types = literalTypeComputer.getAnnotatedTypes(literal);

        Collection<TypedStringLiteralContentProcessor> processors =
            typedStringLiteralRegistry.getContentProcessors(literal, types);
        // Two or more processors means the content could be read in more than one incompatible
        // way. For example, annotated types that map to 2 processors are reported here at once,
        // and the types are never computed.
        if (processors.size() > 1)
        {
            addMessage(literal, resultAcceptor, types);
        }
        else
        {
            // Reassigning types here means a report from this branch lists the computed types, not
            // the annotated ones.
            types = literalTypeComputer.computeTypes(literal);
            processors = typedStringLiteralRegistry.getContentProcessors(literal, types);
            if (processors.size() > 1)
                addMessage(literal, resultAcceptor, types);
        }
    }

    private void addMessage(StringLiteral literal, ResultAcceptor resultAcceptor,
        Collection<LiteralType> types)
    {
        IV8Project v8project = v8ProjectManager.getProject(literal);
        // Any script variant other than RUSSIAN falls back to the plain type names.
        boolean isRu = v8project.getScriptVariant().equals(ScriptVariant.RUSSIAN);

        // Names keep the iteration order of the types collection, so the message and the issue
        // arguments list them in the same order.
        List<String> names = types.stream()
            .map(t -> isRu ? t.getNameRu() : t.getName())
            .collect(Collectors.toList());

        String message =
            MessageFormat.format(
                Messages.StringLiteralTypeAmbiguityValidator_String_literal_has_incompatible_types,
                String.join(", ", names)); //$NON-NLS-1$

        // The same type names go into the issue as its string arguments, and the issue is attached
        // to the literal's lines feature.
        Issue issue = new BslCheckIssue(message, BslPackage.Literals.STRING_LITERAL__LINES, -1,
            names.toArray(new String[0]));
        resultAcceptor.addIssue(issue);
    }

}
