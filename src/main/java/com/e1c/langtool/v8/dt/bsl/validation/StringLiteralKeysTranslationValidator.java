package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.stringliteral.KeysCollector;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Задача проверки строкового литерала на дубликаты всех возможных переводов мест использования ключей, подставляемых в строковый литерал
 */
public class StringLiteralKeysTranslationValidator
    extends AbstractTranslationValidator
{
    /**
     * ID проверки
     */
    public static final String CHECK_ID = "string-literal-keys-translation-duplicate"; //$NON-NLS-1$

    /**
     * Сервис определения типов строковых литералов
     */
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    /**
     * Сборщик ключей
     */
    @Inject
    private KeysCollector keysCollector;

    /**
     * Определяет типы динамических объектов для обращения
     */
    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

    /**
     * 1C:Enterprise Preferences
     */
    @Inject
    private BslPreferences bslPreferences;


    /**
     * Конструктор
     */
    public StringLiteralKeysTranslationValidator()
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

        builder.title(Messages.StringLiteralKeysTranslationValidator_title)
            .description(Messages.StringLiteralKeysTranslationValidator_description)
            .complexity(CheckComplexity.NORMAL).severity(IssueSeverity.MAJOR)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.WARNING).module().checkedObjectType(BslPackage.Literals.STRING_LITERAL);
    }

    /**
     * Проверяет строковый литерал проверку дубликатов переводов мест использования ключей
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
        // Cancellation is checked once, before any work; the key collection below does not check
        // it again here.
        if (monitor.isCanceled())
            return;

        // The cast relies on checkedObjectType(STRING_LITERAL) in configureCheck, so only string
        // literals reach this method.
        StringLiteral literal = (StringLiteral)object;

        // TODO Типы должны быть не только Свойства, но надо проверить все... Наверное константы, перечисления...
        if (!typeComputer.containsAnyType(literal, "Keys"))
            return;

        // Literals outside a workspace project cannot be matched to a translating project, so they
        // are skipped without an issue.
        IProject project = resourceLookup.getProject(literal);
        if (project == null)
            return;

        ITranslatingProject translatingProject = projectManager.getProject(project);
        // Nothing is compared when translation is off or no model languages are configured,
        // because the per-language loop would have no work.
        if (!translatingProject.isTranslating() || translatingProject.getModelLanguages().isEmpty())
            return;

        validate(translatingProject, literal, resultAcceptor, parameters, monitor);
    }

    @Override
    protected EStructuralFeature getMessageFeature(FeatureSettings settings)
    {
        // The settings argument is ignored, and addKeysDuplicatedTranslation passes null, so this
        // must stay independent of it. Issues always mark the literal's lines.
        return BslPackage.Literals.STRING_LITERAL__LINES;
    }

    /**
     * Выполняет проверку переводов строки
     * 
     * @param translatingProject - проект
     * @param object - проверяемый строковый литерал
     * @param resultAcceptor - куда помещать сообщения об ошибках
     * @param parameters - параметры
     * @param monitor - Прогресс-монитор
     */
    private void validate(ITranslatingProject translatingProject, StringLiteral object,
        ResultAcceptor resultAcceptor,
        ICheckParameters parameters, IProgressMonitor monitor)
    {
        IProject project = translatingProject.getProject();
        List<TranslateLanguage> modelLanguages = translatingProject.getModelLanguages();

        // Переводы по языкам
        Map<TranslateLanguage, Set<String>> langTranslation = Maps.newHashMap();

        // Called once for each collected feature value. langTranslation lives only for this call,
        // so duplicates are found only among the keys of one literal. Each language is compared
        // separately.
        BiConsumer<Object, FeatureValue> action = (collectedObject, featureValue) -> {
            // Обрабатываем только ключи типа Строки
            if (!StringUtils.isNotEmpty(featureValue.getContextKey().getValue())
                || !featureValue.getContextKey().getFeatureSettings()
                    .equals(BslFeatureSettings.Literals.STRING_LITERAL__KEY))
            {
                // Values with an empty key, or with settings other than STRING_LITERAL__KEY, are
                // ignored and do not enter any language set.
                return;
            }

            // Проверяем что строка у нас на всех языках не повторяется одинаково (при отсутствии перевода - пустая - не
            // считается)
            for (TranslateLanguage lang : modelLanguages)
            {
                // The result acceptor is passed along, so an overriding getTranslation may report
                // its own issues here. The result must not be null, because isEmpty is called on
                // it below.
                String itemTranslation = getTranslation(project, featureValue, lang, object, resultAcceptor,
                    parameters);

                Set<String> translations = langTranslation.get(lang);
                if (translations == null)
                {
                    translations = Sets.newHashSet();
                    langTranslation.put(lang, translations);
                }

                // The first key with a given translation claims it, and every later key with the
                // same text in that language is reported. For example, keys A, B and C all
                // translated as "Name" into one language give two issues, for B and for C.
                if (translations.contains(itemTranslation))
                {
                    addKeysDuplicatedTranslation(object, featureValue.getContextKey().getValue(), itemTranslation, lang,
                        resultAcceptor);
                }
                else if (!itemTranslation.isEmpty())
                {
                    translations.add(itemTranslation);
                }
            }
        };

        // Only model values are collected. The default language code comes from the literal's V8
        // project.
        CollectingContext context = new CollectingContext(CollectingParameters.builder().collectModel().build(),
            collectingService, settingsService, featureKeyProvider, computedNameService,
            FeaturesCollectorUtil.getDefaultLanguageCode(object, v8ProjectManager), action);

        // The collector calls the action above for each key it finds in the literal.
        keysCollector.collect(object, context, monitor);
    }

    /**
     * Добавляет сообщение о повторении перевода для разных ключей
     * 
     * @param object - проверяемый строковый литерал
     * @param key - ключ
     * @param itemTranslation - текущее значение перевода
     * @param lang - текущий язык
     * @param resultAcceptor - куда помещать сообщения об ошибках
     */
    private void addKeysDuplicatedTranslation(EObject object, String key, String itemTranslation,
        TranslateLanguage lang, ResultAcceptor resultAcceptor)
    {
        String message = MessageFormat.format(
            Messages.KeysTranslationValidator_Key__K__has_duplicated_translation__V__onto__L, key,
            itemTranslation,
            lang.getName());

        // The issue parameter is "key:language", so the same key gets a separate issue in each
        // language where it repeats.
        String[] mapKeyLang = new String[] { key + ':' + lang.getName() };
        Issue issue = new BslCheckIssue(message, getMessageFeature(null), -1, mapKeyLang);

        resultAcceptor.addIssue(issue);
    }
}
