/*
 * Computes translated names for BSL variables and formal parameters, and caches each result by the
 * object's URI in the project's ModelNameTranslationCache. Formal parameters are matched to the
 * parameter of the context-definition method, so they share that parameter's cached translation;
 * other variables go straight to the Variable overload of getReplaceText. That overload starts
 * from the base named-element translation and picks one of three cases: it masks untranslated
 * implicit variables with a counter, prefixes translations that collide with grammar keywords, or
 * resolves clashes in the visible scope through a per-module ScopedVariableTranslationStorage.
 * Counters come from an adapter on the resource that numbers the module's variables in model
 * order.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslFactory;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DeclareStatement;
import com._1c.g5.v8.dt.bsl.model.ExplicitVariable;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.ImplicitVariable;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.VariablesScopeSpec;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslGrammarTokens;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.e1c.langtool.v8.dt.translator.NamedElementNameProvider;
import com.e1c.langtool.v8.dt.translator.ScopedVariableTranslationStorage;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;

/**
 * Провайдер перевода переменных
 * 
 */
public class VariableNameProvider
    extends NamedElementNameProvider
{

    /**
     * formatDuplicatedTranslation removes the first occurrence of this prefix, or of the Russian
     * one, before applying a duplication template.
     */
    private static final String VAR_MASK = "Var_"; //$NON-NLS-1$
    private static final String VAR_MASK_RU = "Перем_"; //$NON-NLS-1$
    private static final String VAR_MASK_TEMPLATE = "Var_{0}"; //$NON-NLS-1$
    /**
     * In the duplication template, {0} is the variable's counter and {1} the translation; for
     * example, counter 3 and translation "Total" give "Var_3_Total".
     */
    private static final String VAR_MASK_DUPLICATION_TEMPLATE = "Var_{0}_{1}"; //$NON-NLS-1$

    /**
     * The Russian templates are chosen instead of the English ones when the project's script
     * variant is Russian.
     */
    private static final String VAR_MASK_TEMPLATE_RU = "Перем_{0}"; //$NON-NLS-1$
    private static final String VAR_MASK_DUPLICATION_TEMPLATE_RU = "Перем_{0}_{1}"; //$NON-NLS-1$

    private final BslGrammarTokens grammarTokens;
    private final ModuleContextDefProvider moduleContextDefProvider;
    private final BslPreferences preferences;
    private final IResourceLookup resourceLookup;
    private final IScopeProvider scopeProvider;
    private final INamedEObjectNameProvider namedEObjectNameProvider;

    @Inject
    public VariableNameProvider(IScopeProvider scopeProvider, ModuleContextDefProvider moduleContextDefProvider,
        BslGrammarTokens grammarTokens, BslPreferences preferences, IResourceLookup resourceLookup,
        INamedEObjectNameProvider namedEObjectNameProvider)
    {
        this.scopeProvider = scopeProvider;
        this.moduleContextDefProvider = moduleContextDefProvider;
        this.grammarTokens = grammarTokens;
        this.preferences = preferences;
        this.resourceLookup = resourceLookup;
        this.namedEObjectNameProvider = namedEObjectNameProvider;
    }

    @Override
    public Collection<EClass> getSupportEClass()
    {
        return List.of(BslPackage.Literals.VARIABLE, BslPackage.Literals.FORMAL_PARAM);
    }

    @Override
    public Collection<EClass> orderBeforeEClass()
    {
        return List.of(McorePackage.Literals.NAMED_ELEMENT);
    }

    @Override
    public int order()
    {
        return 1000;
    }

    @Override
    public Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider)
    {

        // Only Variable instances are handled; any other object gives null.
        if (object instanceof Variable variable)
        {

            String name = variable.getName();

            // The provider is lazy: it runs only when the cache has no entry for the variable's
            // URI. A null or empty result falls back to the original name.
            Provider<String> provider = () -> {
                String translated = null;
                // Formal parameters take the overload that looks up the matching
                // context-definition parameter; all other variables use the plain Variable
                // overload.
                if (variable instanceof FormalParam)
                {
                    translated = getReplaceText((FormalParam)variable, translationProvider);
                }
                else
                {
                    translated = getReplaceText(variable, translationProvider);
                }

                if (StringUtils.isNullOrEmpty(translated))
                {
                    translated = name;
                }

                return translated;
            };

            ModelNameTranslationCache cache = translationProvider.getCache(ModelNameTranslationCache.class);

            URI objectUri = EcoreUtil.getURI(variable);
            String translation = cache.getTranslation(objectUri, provider);
            return new Pair<>(name, translation);
        }

        return null;
    }

    /**
     * Получение перевода имени переменной
     * 
     * @param object
     *            - объект модели
     * @return - переведенное значение
     */
    private String getReplaceText(Variable object, IProjectTranslationProvider translationProvider)
    {

        // Translation applies only when the project changes its default language; null here makes
        // the caller keep the original name.
        if (!translationProvider.getProject().isChangeDefaultLanguage())
        {
            return null;
        }

        boolean isRu = translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN;
        String replace = null;

        // The base provider's translation is the starting candidate; every branch below only masks
        // or renames it.
        Pair<String, String> translation = super.getTranslatedName(object, translationProvider);
        if (translation != null)
        {
            replace = translation.getValue();
        }

        TranslatorProperties translationProperties = getTranslatorProperties(object);

        // First case: an implicit variable with no translation, or with one equal to its own name
        // ignoring case, is masked when implicit-variable masking is enabled. For example, if the
        // variable's counter is 3, it becomes "Var_3". The mask is also written straight to the
        // cache under the variable's URI.
        if ((StringUtils.isNullOrEmpty(replace) || object.getName().equalsIgnoreCase(replace)) && object instanceof ImplicitVariable
            && translationProperties.maskImplicitVariables())
        {
            String implicitVariableCounter = getCurrentImplicitVariableCounter(object);
            replace = MessageFormat.format(isRu ? VAR_MASK_TEMPLATE_RU : VAR_MASK_TEMPLATE, implicitVariableCounter);

            ModelNameTranslationCache cache = translationProvider.getCache(ModelNameTranslationCache.class);
            cache.putTranslation(EcoreUtil.getURI(object), replace);

        }
        else if (StringUtils.isNotEmpty(replace) && !object.getName().equalsIgnoreCase(replace)
            && (grammarTokens.getKeyword(replace, false) != null || grammarTokens.getKeyword(replace, true) != null))
        {
            if (needCheckKeywordsPropertiesTranslation(translationProperties))
            {
                replace = MessageFormat.format(isRu ? VAR_MASK_TEMPLATE_RU : VAR_MASK_TEMPLATE, replace);
            }

            ModelNameTranslationCache cache = translationProvider.getCache(ModelNameTranslationCache.class);
            cache.putTranslation(EcoreUtil.getURI(object), replace);
        }
        else if (StringUtils.isNotEmpty(replace) && !object.getName().equalsIgnoreCase(replace))
        {
            VariablesScopeSpec spec = BslFactory.eINSTANCE.createVariablesScopeSpec();
            Method method = EcoreUtil2.getContainerOfType(object, Method.class);

            // Module-level variables have no method, so they share the empty method key in the
            // storage.
            String methodName = ""; //$NON-NLS-1$
            if (method != null)
            {
                methodName = method.getUniqueName();
            }

            String variableName = object.getName();
            // The module is taken as the first root of the variable's resource.
            com._1c.g5.v8.dt.bsl.model.Module module = (com._1c.g5.v8.dt.bsl.model.Module)object.eResource().getContents().get(0);
            spec.setModule(module);
            spec.setMethod(method);

            // The spec carries the environments of the enclosing Environmental container, so the
            // visible names match where the code runs; a container is assumed to exist.
            var environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);
            spec.setEnvironments(environmental.environments());

            ScopedVariableTranslationStorage variableTranslationStorage = translationProvider
                .getCache(ScopedVariableTranslationStorage.class);
            // Duplicate tracking is grouped by the module's unique name, then by method name
            // inside that storage.
            ScopedVariableTranslationStorage.ModuleStorage moduleStorage = variableTranslationStorage.getModuleStorage(module.getUniqueName());

            IScope scope = scopeProvider.getScope(spec, BslPackage.Literals.VARIABLES_SCOPE_SPEC__VARIABLE_REF);
            // Under either checking level, a translation equal to an element already visible in
            // this scope is prefixed and recorded. For example, a visible "Name" makes the
            // translation "Var_Name".
            if (needCheckKeywordsPropertiesTranslation(translationProperties))
            {
                IEObjectDescription elem = scope.getSingleElement(QualifiedName.create(replace));
                if (elem != null)
                {
                    // если перевод совпадает с уже видимым в этой области элементом
                    replace = MessageFormat.format(isRu ? VAR_MASK_TEMPLATE_RU : VAR_MASK_TEMPLATE, replace);
                    moduleStorage.putTranslation(methodName, replace, variableName);

                }
            }

            // CHECK_ALL_PROPERTIES also compares the translation against the translations of every
            // scope element.
            if (needCheckAllPropertiesTranslation(translationProperties))
            {

                replace = getReplaceText(object, replace, scope, isRu, moduleStorage, methodName, translationProvider);

            }
            else if (needCheckKeywordsPropertiesTranslation(translationProperties)
                && moduleStorage.hasMultipleTranslation(methodName, replace, variableName))
            {

                replace = formatDuplicatedTranslation(object, replace, isRu, methodName, moduleStorage, variableName);

            }

            // The final choice is recorded so that variables translated later in the same method
            // see it as taken.
            moduleStorage.putTranslation(methodName, replace, variableName);

        }

        return replace;
    }

    /**
     * Проверка установлен ли уровень обработки, при котором проверяется переменная на совпадения в области видимости на таблицу ключевых слов и переводы
     * метаданных и глобального контекста
     * 
     * @param translationProperties
     *            - свойства
     * @return - установлен ли уровень обработки проверок
     */
    private boolean needCheckKeywordsPropertiesTranslation(TranslatorProperties translationProperties)
    {
        // The enum has three levels, so this is false only for DO_NOT_CHECK; CHECK_ALL_PROPERTIES
        // therefore also enables the keyword and scope checks.
        if (!translationProperties.getCheckVariableDuplicatesResolveLevel().equals(VariableDuplicatesResolveLevel.CHECK_KEYWORDS)
            && !translationProperties.getCheckVariableDuplicatesResolveLevel().equals(VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES))
        {
            return false;
        }

        return true;
    }

    /**
     * Проверка установлен ли уровень обработки, при котором проверяется переменная на совпадения в области видимости через поиск всех сущностей метода
     * по переводу
     * 
     * @param translationProperties
     *            - свойства
     * @return - установлен ли уровень обработки проверок
     */
    private boolean needCheckAllPropertiesTranslation(TranslatorProperties translationProperties)
    {
        return translationProperties.getCheckVariableDuplicatesResolveLevel().equals(VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES);
    }

    /**
     * Замена текста перевода переменной для избежания дублей в контексте на основании совпадений переводов параметров переменной и итогового наруживаемого
     * перевода переменной
     * 
     * @param object
     *            - переменная
     * @param replace
     *            - перевод переменной
     * @param scope
     *            - область видимости
     * @param isRu
     *            - исходным контекст является русскоязычным ({@code true})
     * @param moduleStorage
     *            - кеш дублей
     * @param methodName
     *            - имя метода
     * @param translationProvider
     *            - провайдер для проекта
     * @return - обновленный перевод переменной
     */
    private String getReplaceText(Variable object, String replace, IScope scope, boolean isRu,
        ScopedVariableTranslationStorage.ModuleStorage moduleStorage, String methodName, IProjectTranslationProvider translationProvider)
    {

        // Walks the scope and returns a renamed duplicate at the first clash found; if nothing
        // clashes, the candidate is returned unchanged.
        String name = object.getName();

        URI variableUri = EcoreUtil.getURI(object);
        for (IEObjectDescription item : scope.getAllElements())
        {
            URI uri = item.getEObjectURI();

            // The variable itself appears in its own scope and must not count as a clash.
            if (uri.equals(variableUri))
            {
                // пропускаем совпадения с самим собой
                continue;
            }

            // The storage check runs only once a non-self element is reached, so a scope holding
            // just the variable never consults the storage here.
            if (moduleStorage.hasMultipleTranslation(methodName, replace, name))
            {
                // если перевод в этой области видимости уже был
                return formatDuplicatedTranslation(object, replace, isRu, methodName, moduleStorage, name);
            }

            // Proxies are resolved relative to the variable, so a translation can be requested for
            // the real element.
            EObject source = item.getEObjectOrProxy();
            if (source.eIsProxy())
            {
                source = EcoreUtil.resolve(source, object);
            }

            if (source instanceof DerivedProperty)
            {

                // The source is read without resolving it, only to test whether one is set before
                // the storage check.
                EObject proxySource = (EObject)source.eGet(McorePackage.Literals.DERIVED_PROPERTY__SOURCE, false);

                if (proxySource != null && moduleStorage.hasMultipleTranslation(methodName, replace, name))
                {
                    // если перевод в этой области видимости уже был
                    return formatDuplicatedTranslation(object, replace, isRu, methodName, moduleStorage, name);
                }

                // A derived property is compared through its source element's translation.
                source = ((DerivedProperty)source).getSource();
            }

            Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(source, translationProvider);
            if (translation != null)
            {
                // Elements whose original name equals the variable's name are skipped, since
                // sharing that name is not a new clash.
                if (!name.equalsIgnoreCase(translation.getKey()))
                {
                    String itemTranslation = translation.getValue();
                    // The comparison ignores case, so an element translated "Total" clashes with a
                    // candidate "total".
                    if (StringUtils.isNotEmpty(itemTranslation) && itemTranslation.equalsIgnoreCase(replace))
                    {
                        return formatDuplicatedTranslation(object, replace, isRu, methodName, moduleStorage, name);
                    }
                }
            }

        }

        return replace;
    }

    /**
     * Формирует дублирующушийся перевод имени контекстной переменной, чтобы избежать конфликтов в области видимости
     * 
     * @param object
     *            - объект, которому требуется переименовать
     * @param replace
     *            - перевод переменной
     * @param isRu
     *            - исходным контекст является русскоязычным ({@code true})
     * @param methodName
     *            - имя метода, в котором происходит перевод
     * @param moduleStorage
     *            - кеш множественных пересечений дублирующихся переменных
     * @param variableName
     *            - имя переменной, кандидата на перевод
     * @return - сформированный новый дублирующийся перевод
     */
    private String formatDuplicatedTranslation(Variable object, String replace, boolean isRu, String methodName,
        ScopedVariableTranslationStorage.ModuleStorage moduleStorage, String variableName)
    {
        // The counter is passed as text, so MessageFormat does not apply number grouping to values
        // such as 1000.
        String counter = getCurrentImplicitVariableCounter(object);
        // Stripping the first mask prefix keeps masks from stacking; for example, "Var_Name" with
        // counter 3 becomes "Var_3_Name", not "Var_3_Var_Name".
        replace = replace.replaceFirst(isRu ? VAR_MASK_RU : VAR_MASK, ""); //$NON-NLS-1$
        replace = MessageFormat.format(isRu ? VAR_MASK_DUPLICATION_TEMPLATE_RU : VAR_MASK_DUPLICATION_TEMPLATE, counter, replace);

        // The renamed translation is recorded so that later duplicates in the same method are
        // detected against it.
        moduleStorage.putTranslation(methodName, replace, variableName);
        return replace;
    }

    /**
     * Получение перевода имени переменной в зависимости с учетом определения для формальных
     * параметров
     * 
     * @param object
     *            - объект модели
     * @return - переведенное значение
     */
    private String getReplaceText(FormalParam object, IProjectTranslationProvider translationProvider)
    {

        // This applies the same default-language guard as the Variable overload, so an unchanged
        // language gives null.
        if (!translationProvider.getProject().isChangeDefaultLanguage())
        {
            return null;
        }

        // A formal parameter is expected to sit inside a method. The context-definition method is
        // the first one whose name matches, ignoring case.
        Method method = EcoreUtil2.getContainerOfType(object, Method.class);
        String name = method.getName();
        Optional<com._1c.g5.v8.dt.mcore.Method> methodCd = moduleContextDefProvider.getContextDef(method)
            .allMethods()
            .stream()
            .filter(m -> m.getName().equalsIgnoreCase(name))
            .findFirst();

        if (methodCd.isPresent() && !method.getFormalParams().isEmpty())
        {

            // The parameter set is chosen by the number of declared parameters, and this
            // parameter's position selects the entry; the bounds check covers a missing position
            // or a shorter set.
            int index = method.getFormalParams().indexOf(object);
            ParamSet paramSet = methodCd.get().actualParamSet(method.getFormalParams().size());
            if (index > -1 && paramSet != null && paramSet.getParams().size() > index)
            {
                Parameter param = paramSet.getParams().get(index);

                // Caching under the context parameter's URI makes every lookup of that parameter
                // reuse one translation, which is computed by the Variable overload.
                URI paramUri = EcoreUtil.getURI(param);
                ModelNameTranslationCache cache = translationProvider.getCache(ModelNameTranslationCache.class);
                return cache.getTranslation(paramUri, () -> getReplaceText((Variable)object, translationProvider));
            }
        }

        // Without a matching context method, parameter set or position, the parameter is
        // translated like an ordinary variable.
        return getReplaceText((Variable)object, translationProvider);
    }

    /**
     * Получение параметров транслятора
     * 
     * @param object
     *            - объект
     * @return - параметры
     */
    private TranslatorProperties getTranslatorProperties(EObject object)
    {

        // Translator properties are read per project, so the checking level and masking flag can
        // differ between projects.
        IProject project = resourceLookup.getProject(object);
        return preferences.getTranslatorProperties(project);
    }

    /**
     * Получение значения счетчика для имплицитной переменной
     * 
     * @param object
     *            - объект на основе которого получается счетчик
     * @return - значение счетчика
     */
    private String getCurrentImplicitVariableCounter(EObject object)
    {

        // One counter adapter lives on each resource. The first request numbers the whole module,
        // and later requests reuse that numbering until the adapter is replaced.
        Resource resource = object.eResource();
        var adapter = (ImplicitVariableCounterAdapter)EcoreUtil.getExistingAdapter(resource, ImplicitVariableCounterAdapter.class);

        if (adapter == null)
        {
            adapter = new ImplicitVariableCounterAdapter();
            resource.eAdapters().add(adapter);
            adapter.compute(object);
        }

        // Objects missing from the precomputed order get the next free number on first request;
        // objects whose URI has no fragment get 0.
        return Integer.toString(adapter.get(object));

    }

    /**
     * Вспомогательный класс для получения последовательных значений для переменных за одну модификацию исходного текста последующих значений определяет по
     * порядку появления переменной в модели
     * 
     *
     */
    private final class ImplicitVariableCounterAdapter
        extends AdapterImpl
    {

        /**
         * Maps each variable URI to its number and shares one counter between compute and get.
         */
        private final Map<URI, Integer> order = new ConcurrentHashMap<>();
        private final AtomicInteger implicitVariableCounter = new AtomicInteger();

        @Override
        public boolean isAdapterForType(Object type)
        {
            // Matching only its own class lets getExistingAdapter find this adapter when given the
            // class.
            if (type != null && type == getClass())
            {
                return true;
            }

            return false;
        }

        public int get(EObject object)
        {
            var uri = EcoreUtil.getURI(object);
            if (uri != null && uri.hasFragment())
            {
                return order.computeIfAbsent(uri, k -> implicitVariableCounter.incrementAndGet());
            }
            else
            {
                return 0;
            }
        }

        /**
         * Renumbers from 1: module-level declared variables come first, then each method's
         * declared variables followed by its implicit variables. For example, one module variable
         * and a method with two declared and one implicit variable are numbered 1, 2, 3 and 4.
         */
        public synchronized void compute(EObject object)
        {

            // Clearing the map and resetting the counter makes the numbering restart at 1 and
            // drops URIs from any earlier run.
            order.clear();
            implicitVariableCounter.set(0);

            com._1c.g5.v8.dt.bsl.model.Module module = (com._1c.g5.v8.dt.bsl.model.Module)object.eResource().getContents().get(0);
            for (DeclareStatement statement : module.allDeclareStatements())
            {
                for (ExplicitVariable explVariable : statement.getVariables())
                {
                    var uri = EcoreUtil.getURI(explVariable);
                    if (uri != null && uri.hasFragment())
                    {
                        order.put(uri, implicitVariableCounter.incrementAndGet());
                    }
                }
            }

            for (Method method : module.allMethods())
            {
                for (DeclareStatement statement : method.allDeclareStatements())
                {
                    for (ExplicitVariable explVariable : statement.getVariables())
                    {
                        var uri = EcoreUtil.getURI(explVariable);
                        if (uri != null && uri.hasFragment())
                        {
                            order.put(uri, implicitVariableCounter.incrementAndGet());
                        }
                    }
                }

                for (ImplicitVariable implVariable : method.getImplicitVariables())
                {
                    var uri = EcoreUtil.getURI(implVariable);
                    if (uri != null && uri.hasFragment())
                    {
                        order.put(uri, implicitVariableCounter.incrementAndGet());
                    }
                }
            }
        }

    }
}
