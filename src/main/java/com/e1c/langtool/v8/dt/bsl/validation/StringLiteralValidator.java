package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Задача проверки переводов строковых литералов.
 */
public class StringLiteralValidator
    extends AbstractTranslationValidator
{
    /**
     * ID проверки.
     */
    public static final String CHECK_ID = "string-literal-translation"; //$NON-NLS-1$

    /**
     * Параметр с признаком "Проверять количества строк для многострочных строковых литералов"
     */
    private static final String CHECK_LINES_COUNT_PARAMETER_NAME = "checkLinesCount"; //$NON-NLS-1$

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    /**
     * Конструктор
     */
    public StringLiteralValidator()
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
        super.configureCheck(builder);

        // The lines-count parameter defaults to true, so multi-line literals are compared with
        // their translations unless it is turned off.
        builder
            .title(Messages.StringLiteralValidator_title) //
            .description(Messages.StringLiteralValidator_description) //
            .complexity(CheckComplexity.NORMAL) //
            .severity(IssueSeverity.MAJOR) //
            .extension(new ModuleTopObjectNameFilterExtension()) //
            .extension(new DefaultDisbledCheckExtension()) //
            .issueType(IssueType.WARNING) //
            .parameter(CHECK_LINES_COUNT_PARAMETER_NAME, Boolean.class, Boolean.TRUE.toString(),
                Messages.StringLiteralValidator_Check_lines_count_equals_translated_lines_count) //
            .module() //
            .checkedObjectType(BslPackage.Literals.STRING_LITERAL);
    }

    /**
     * Проверка строкового литерала на наличие перевода
     * 
     * @param object - строковый литерал для проверки
     * @param resultAcceptor - куда помещать сообщения об ошибках
     * @param parameters - параметры
     * @param monitor - Прогресс-монитор
     */
    @Override
    protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
            return;

        StringLiteral literal = (StringLiteral)object;
        // NStr literals are left to the NStr check. The following condition then skips standard
        // strings and queries.
        if (typeComputer.containsAnyType(literal, "NStr")) //$NON-NLS-1$
            return;

        // это запрос
        if (typeComputer.containsAnyType(literal, "NStr", "Standard") //$NON-NLS-1$ //$NON-NLS-2$
            || typeComputer.containsAnyType(literal, LangToolDefaults.QUERY))
            return;

        // TODO Проверка на контекст? или определить тип...
        checkTranslation(literal, resultAcceptor, parameters, monitor);
    }

    @Override
    protected EStructuralFeature getMessageFeature(FeatureSettings settings)
    {
        // The settings argument is ignored and addNotEqualMultiLinesMessage passes null, so the
        // issue always marks the literal's lines.
        return BslPackage.Literals.STRING_LITERAL__LINES;
    }

    @Override
    protected String getTranslation(IProject project, FeatureValue featureValue, TranslateLanguage lang,
        EObject object,
        ResultAcceptor resultAcceptor, ICheckParameters parameters)
    {
        // The base translation is returned unchanged. This override only adds the line-count issue
        // as a side effect.
        String translation = super.getTranslation(project, featureValue, lang, object, resultAcceptor, parameters);

        // An empty translation is not compared, so a missing translation never causes a line-count
        // mismatch issue.
        if (StringUtils.isNotEmpty(translation)
            && parameters.getBoolean(CHECK_LINES_COUNT_PARAMETER_NAME))
        {
            StringLiteral literal = (StringLiteral)object;
            int linesCount = literal.getLines().size();
            // Single-line literals are never compared, even when their translation contains line
            // breaks.
            if (linesCount > 1)
            {
                // The limit of -1 keeps trailing empty parts. For example, "a\nb\n" counts as 3
                // lines; without it, split would drop the last empty part and count 2.
                int translatedLinesCount = translation.split("\n", -1).length; //$NON-NLS-1$
                if (translatedLinesCount != linesCount)
                {
                    addNotEqualMultiLinesMessage(object, resultAcceptor, lang, linesCount,
                        translatedLinesCount);
                }
            }
        }

        return translation;
    }

    /**
     * Добавляет сообщение о несовпадении количества строк в переводе многострочного строкового литерала
     * 
     * @param object - проверяемый строковый литерал
     * @param resultAcceptor - куда помещать сообщения об ошибках
     * @param language - текущий язык
     * @param sourceLines - количество строк исходно
     * @param translatedLines - количество строк в переводе
     */
    private void addNotEqualMultiLinesMessage(EObject object, ResultAcceptor resultAcceptor,
        TranslateLanguage language, int sourceLines, int translatedLines)
    {
        // The arguments are passed in the order the message expects: language name, translated
        // line count, then source line count.
        String message = MessageFormat.format(
            Messages.StringLiteralValidator_Translation_into_language_has_lines_instead_of_for_multiline_string_literal,
            language.getName(), translatedLines, sourceLines);
        resultAcceptor.addIssue(message, object, getMessageFeature(null));
    }
}
