package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Задача проверки на неоднозначность перевода строки, подставляемой из ключей транслируемого свойства объекта
 * конфигурации.
 */
public class StringLiteralTranslationAmbiguityValidator
    extends AbstractTranslationAmbiguityValidator
{

    /**
     * ID проверки
     */
    public static final String CHECK_ID = "string-literal-translation-ambiguity"; //$NON-NLS-1$

    /**
     * Сервис определения типов строковых литералов
     */
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;


    /**
     * Конструктор
     */
    public StringLiteralTranslationAmbiguityValidator()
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
        builder.title(Messages.StringLiteralTranslationAmbiguityValidator_title) //
            .description(Messages.StringLiteralTranslationAmbiguityValidator_description) //
            .complexity(CheckComplexity.NORMAL) //
            .severity(IssueSeverity.MAJOR) //
            .extension(new ModuleTopObjectNameFilterExtension()) //
            .extension(new DefaultDisbledCheckExtension()) //
            .issueType(IssueType.WARNING) //
            .module() //
            .checkedObjectType(BslPackage.Literals.STRING_LITERAL);
    }

    /**
     * Проверяет строковый литерал на неоднозначность перевода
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

        // The cast is valid because configureCheck limits checked objects to STRING_LITERAL.
        StringLiteral literal = (StringLiteral)object;

        // Здесь убрать проверку на служебные ключи!!! Как определить что это служебный ключ?
        // Надо получать типы контекста... Куда засунуть???
        if (!typeComputer.containsAnyType(literal, "Key", "Keys")) //$NON-NLS-1$ //$NON-NLS-2$
            return;

        checkTranslationAmbiguity(literal, resultAcceptor, parameters, monitor);
    }

    @Override
    protected String getMessageTemplate()
    {
        return Messages.DynamicFeatureAccessAmbiguityValidator_Ambiguous_string_literal_translations;
    }

    @Override
    protected boolean internalHasMultipleTranslations(EObject object, ResultAcceptor resultAcceptor,
        ICheckParameters parameters, IProgressMonitor monitor, Map<String, Set<String>> translations,
        ITranslatingProject project, boolean useEnglishLanguage,
        Environmental env, Environments projectEnvironments)
    {
        // Any object that is not a string literal reports no ambiguity and leaves the map
        // unchanged.
        if (object instanceof StringLiteral)
        {
            StringLiteral stringLiteral = (StringLiteral)object;

            String[] keys = BslUtils.splitStringKeys(stringLiteral);
            // The cache is chosen by useEnglishLanguage, so property translations are looked up in
            // the matching language.
            ContextDefCache contextDefCache = getContextDefCache(stringLiteral, useEnglishLanguage);

            for (String key : keys)
            {
                // Для внутренних свойств применяем стандартный перевод, определенный в модуле локализации управляемого
                // приложения
                String translation = internalizeDbViewTermsProvider.getInternalizeEnumValue(key,
                    useEnglishLanguage);
                // A standard internal term always takes priority. The context properties are
                // searched only for keys without one, so those keys are never reported.
                if (StringUtils.isNullOrEmpty(translation))
                {
                    Set<String> propertyTranslations = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                    propertyTranslations.addAll(contextDefCache.getPropertyTranslations(key,
                        projectEnvironments));
                    // A key with zero or one property translation is not ambiguous and is not
                    // added.
                    if (propertyTranslations.size() > 1)
                    {
                        // The set is case-insensitive, so "Name" and "name" collapse into one
                        // entry, and a key with no other variant is not added.
                        translations.computeIfAbsent(key,
                            v -> new TreeSet<String>(String.CASE_INSENSITIVE_ORDER))
                            .addAll(propertyTranslations);
                    }
                }
            }

            // This tests the whole map, including any entries it already held when it was passed
            // in, not just the keys added here.
            return !translations.isEmpty();
        }

        return false;
    }

    @Override
    protected EStructuralFeature getMessageFeature()
    {
        return BslPackage.Literals.STRING_LITERAL__LINES;
    }
}
