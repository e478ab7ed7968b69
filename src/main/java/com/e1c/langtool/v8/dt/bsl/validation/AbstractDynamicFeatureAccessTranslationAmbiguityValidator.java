/*
 * Flags dynamic feature accesses whose name can translate to more than one name. check drops
 * accesses with a null name or a name matching the exclude pattern, then hands over to the
 * inherited checkTranslationAmbiguity, which calls internalHasMultipleTranslations. That method
 * first applies the per-type skip options. If the access cannot be resolved, it gathers candidate
 * translations from context definitions and the project dictionary, narrowed by context-sensitive
 * translations. If it resolves to several model features, it collects their names in the other
 * script instead. Findings go into the shared translations map under the access name, compared
 * case-insensitively.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.SourceObjectLinkProvider;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.collector.IComputedStringFeatureProvider;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.FeatureAccessComputedNameProvider;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * проверка неоднозначности перевода динамического доступа
 *
 */
public abstract class AbstractDynamicFeatureAccessTranslationAmbiguityValidator //NOSONAR
	extends AbstractTranslationAmbiguityValidator
{
	/**
	 * хранит настройку проверки для типов
	 *
	 */
	private enum AmbiguityCheckOptions
	{
		/**
		 * Each constant pairs the two skip flags; SKIP_ALL stops the check outright, while the
		 * others are tested against whether the access is a method or a property.
		 */
		SKIP_NOTHING(false, false), SKIP_PROPERTIES(true, false), SKIP_METHODS(false, true), SKIP_ALL(true, true);

		/** нужно ли пропускать проверку свойств */
		private boolean skipProperties;

		/** нужно ли пропускать проверку методов */
		private boolean skipMethods;

		AmbiguityCheckOptions(boolean skipProperties, boolean skipMethods)
		{
			this.skipProperties = skipProperties;
			this.skipMethods = skipMethods;
		}

		/**
		 * @return true, если нужно пропускать проверку для свойств
		 */
		public boolean isSkipProperties()
		{
			return skipProperties;
		}

		/**
		 * @return true, если нужно пропускать проверку методов
		 */
		public boolean isSkipMethods()
		{
			return skipMethods;
		}
	}

	/** имя параметра для задания паттерна исключения наименований функции*/
	protected static final String EXCLUDE_NAME_PATTERN_PARAMETERN_NAME = "excludeFeatureNamePattern"; //$NON-NLS-1$

	/** имя параметра со списком типов, для которых пропускается проверка свойств */
	protected static final String TYPES_SKIP_PROPERTIES_PARAMETERN_NAME = "typesToSkipProperties"; //$NON-NLS-1$

	/** умолчательное значение параметра typesToSkipProperties */
	protected static final Set<String> DEFAULT_TYPES_SKIP_PROPERTIES = Set.of(
			"QueryResultSelection",   //$NON-NLS-1$
			"XDTODataObject",         //$NON-NLS-1$
			"SpreadsheetDocumentTemplateParameters", //$NON-NLS-1$
			"Structure"); //$NON-NLS-1$

	/** список имен типов для которых надо пропускать проверку */
	private static final Map<String, AmbiguityCheckOptions> SKIP_AMBIGUITY_CHECK_TYPES = Map.of(
			"QueryResultSelection",   //$NON-NLS-1$
			AmbiguityCheckOptions.SKIP_ALL);

	/** вычислитель свойства пользователя для динамического доступа */
	private final IComputedStringFeatureProvider userPropertyComputedDynamicFeatureAccess;

	@Inject
	private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	@Inject
	private TypesComputer typesComputer;

	public AbstractDynamicFeatureAccessTranslationAmbiguityValidator()
	{
		super();
		// The provider comes from the plugin injector inside the constructor, so it is already set
		// when this instance's field injection runs.
		userPropertyComputedDynamicFeatureAccess = BslPlugin.getDefault().getInjector().getInstance(FeatureAccessComputedNameProvider.class);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}

		// Precondition: the checked object is a DynamicFeatureAccess; the cast throws otherwise.
		DynamicFeatureAccess featureAccess = (DynamicFeatureAccess)object;
		String excludeNamePattern = parameters.getString(EXCLUDE_NAME_PATTERN_PARAMETERN_NAME);
		// The pattern is compiled on every call with UNICODE_CHARACTER_CLASS, so classes like \w
		// also match Cyrillic letters; matches() needs the whole name to match, e.g. "Get.*"
		// excludes "GetData" but not "DoGet".
		if (featureAccess.getName() == null
				|| (StringUtils.isNotEmpty(excludeNamePattern)
						&& Pattern.compile(excludeNamePattern, Pattern.UNICODE_CHARACTER_CLASS).matcher(featureAccess.getName()).matches()))
		{
			return;
		}
		checkTranslationAmbiguity(featureAccess, resultAcceptor, parameters, monitor);
	}

	@Override
	protected boolean internalHasMultipleTranslations(EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor, Map<String, Set<String>> translations, ITranslatingProject translatingProject, boolean isEnglishScript, Environmental environmental, Environments environments)
	{
		// On every cancellation check this method returns false, reporting no ambiguity rather
		// than a partial result.
		if (monitor.isCanceled())
		{
			return false;
		}

		// Objects of any other type fall through to the final false.
		if (object instanceof DynamicFeatureAccess)
		{
			DynamicFeatureAccess featureAccess = (DynamicFeatureAccess)object;
			// When the provider supports this access but does not mark its name as a computed
			// string, the name is not checked at all.
			if (userPropertyComputedDynamicFeatureAccess.isSupported(featureAccess)
					&& !userPropertyComputedDynamicFeatureAccess.isComputedString(featureAccess, BslFeatureSettings.Literals.FEATURE_ACCESS__NAME))
			{
				return false;
			}

			AmbiguityCheckOptions checkOptions = getAmbiguityCheckOptions(featureAccess, parameters);
			if (checkOptions == AmbiguityCheckOptions.SKIP_ALL)
			{
				return false;
			}

			// An access counts as a method when BslUtil finds an invocation for it, otherwise as a
			// property; the skip flags are chosen on that basis.
			boolean isMethod = BslUtil.getInvocation(featureAccess) != null;
			if ((isMethod && checkOptions.isSkipMethods())
					|| (!isMethod && checkOptions.isSkipProperties()))
			{
				return false;
			}

			String featureAccessName = featureAccess.getName();
			List<FeatureEntry> features = dynamicFeatureAccessComputer.resolveObject(featureAccess, environmental.environments(), true);

			// Unresolved accesses are judged by stored and context-definition translations;
			// resolved ones are judged by the names of the features they resolve to.
			if (BslUtils.isEmptySource(features))
			{
				if (monitor.isCanceled())
				{
					return false;
				}

				Map<TranslateLanguage, String> contextTranslations = getContextTranslations(translatingProject, featureAccess, monitor);
				// A stored context translation for every model language pins the name, e.g. two
				// model languages with two context translations stop here, while one of two goes
				// on.
				if (!contextTranslations.isEmpty()
						&& contextTranslations.size() == translatingProject.getModelLanguages().size())
				{
					return false;
				}

				//ищем переводы в определениях контекста
				ContextDefCache contextDefCache = getContextDefCache(featureAccess, isEnglishScript);
				if (monitor.isCanceled())
				{
					return false;
				}

				Set<String> foundTranslations;
				// Methods and properties are looked up in separate tables of the context
				// definitions, by access name within the given environments.
				if (isMethod && !checkOptions.isSkipMethods())
				{
					foundTranslations = contextDefCache.getMethodTranslations(featureAccessName, environments);
				}
				else if (!checkOptions.isSkipProperties())
				{
					foundTranslations = contextDefCache.getPropertyTranslations(featureAccessName, environments);
				}
				else 
				{
					foundTranslations = Collections.emptySet();
				}
				
				if (monitor.isCanceled())
				{
					return false;
				}

				//ищем переводы в справочнике переводов для всех языков проекта
				Set<String> foundDictionaryTranslations = collectDictionaryTranslations(translatingProject, featureAccess, parameters, monitor);

				// The case-insensitive set merges spellings that differ only in case, so "Count"
				// and "count" count once and ambiguity needs two genuinely different names.
				Set<String> allFoundTranslations = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				allFoundTranslations.addAll(foundTranslations);
				allFoundTranslations.addAll(foundDictionaryTranslations);
				if (allFoundTranslations.size() > 1)
				{
					if (monitor.isCanceled())
					{
						return false;
					}

					//ищем контекстчувствительные переводы
					Set<String> contextSensitiveTranslations = contextDefCache.findContextSensitiveTranslations(featureAccess);
					if (monitor.isCanceled())
					{
						return false;
					}

					// After this, the dictionary set keeps only entries that the context
					// definitions do not already supply; the three branches below rely on it.
					foundDictionaryTranslations.removeAll(foundTranslations);
					// With no context-sensitive translation, all candidates are recorded; with
					// several, only those; with exactly one, all candidates are recorded only if
					// the dictionary adds a name the definitions lack.
					if (contextSensitiveTranslations.isEmpty())
					{
						//нет контекстчувствительных переводов, берем все возможные переводы из словаря
						translations.computeIfAbsent(featureAccessName, unusedKey -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).addAll(allFoundTranslations);
					}
					else if (contextSensitiveTranslations.size() > 1)
					{
						//есть контекстчувствительные переводы берем только их
						translations.computeIfAbsent(featureAccessName, unusedKey -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).addAll(contextSensitiveTranslations);
					}
					else
					{
						//контекстчувствительный перевод один, проверяем есть ли в словаре переводы, которых нет в определениях контекста
						if (!foundDictionaryTranslations.isEmpty())
						{
							// Example: definitions give {A, B}, the dictionary gives {C}, and one
							// context-sensitive translation exists, so C is new and {A, B, C} is
							// recorded.
							translations.computeIfAbsent(featureAccessName, unusedKey -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).addAll(allFoundTranslations);
						}
					}
				}

				// The map is shared, so the result depends only on this name's entry holding more
				// than one translation.
				if (translations.containsKey(featureAccessName) && translations.get(featureAccessName).size() > 1)
				{
					return true;
				}
			}
			else
			{
				if (monitor.isCanceled())
				{
					return false;
				}

				//ищем переводы модели
				if (features.size() > 1)
				{
					//фильтруем свойства производных типов
					Function<? super DuallyNamedElement, String> getNameFunction =
							isEnglishScript ? DuallyNamedElement::getNameRu : NamedElement::getName;

					// Derived properties and source object link providers are dropped; the kept
					// features are named by getNameRu for an English-script project and by getName
					// otherwise.
					Set<String> computedFeatureNames = features
							.stream()
							.map(FeatureEntry::getFeature)
							.filter(feature -> feature instanceof DuallyNamedElement
											&& !(feature instanceof DerivedProperty)
											&& !(feature instanceof SourceObjectLinkProvider))
							.map(DuallyNamedElement.class::cast)
							.map(getNameFunction)
							.distinct()
							.collect(Collectors.toSet());
					// Example: resolved names X, X, Y give {X, Y}, so the access is ambiguous.
					if (computedFeatureNames.size() > 1)
					{
						translations.computeIfAbsent(featureAccessName, unusedKey -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).addAll(computedFeatureNames);
					}

					// This second test is needed because toSet is case-sensitive: names "X" and
					// "x" pass the size check above but collapse to one in the case-insensitive
					// set, so the method returns false.
					if (translations.containsKey(featureAccessName) && translations.get(featureAccessName).size() > 1)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Собирает переводы из справочника для выборочных языков проекта
	 *
	 * @param project проект, для которого ищутся переводы
	 * @param featureAccess проверяемый динамический доступ
	 * @param parameters параметры проверки
	 * @param monitor признак отмены
	 *
	 * @return набор переводов из справочника переводов проекта
	 */
	protected Set<String> collectDictionaryTranslations(ITranslatingProject project, DynamicFeatureAccess featureAccess, ICheckParameters parameters, IProgressMonitor monitor)
	{
		// Reads the COMMON storage once per model language with the same key; empty results are
		// skipped, and cancellation returns what has been gathered so far.
		Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		if (monitor.isCanceled())
		{
			return result;
		}

		List<TranslateLanguage> modelLanguages = project.getModelLanguages();
		if (modelLanguages.isEmpty() || monitor.isCanceled())
		{
			return result;
		}

		// The reader and key are built once and reused for every language.
		IProjectTranslationReader reader = getReader(project.getProject());
		ContextTranslationKey value = createContextTranslationKey(featureAccess);
		for (TranslateLanguage language : modelLanguages)
		{
			if (monitor.isCanceled())
			{
				return result;
			}

			String translation = reader.getStoredTranslation(value, language,
					new ITranslationStorageProvider.Storage.Type[] { ITranslationStorageProvider.Storage.Type.COMMON });
			if (StringUtils.isNotEmpty(translation))
			{
				result.add(translation);
			}
		}
		return result;
	}

	// PRIVATE

	private AmbiguityCheckOptions getAmbiguityCheckOptions(DynamicFeatureAccess dynamicFeatureAccess, ICheckParameters parameters)
	{
		// Skip options only apply when the access hangs off another feature access, whose computed
		// types decide; any other source gets SKIP_NOTHING.
		if (dynamicFeatureAccess.getSource() instanceof FeatureAccess)
		{
			FeatureAccess source = (FeatureAccess)dynamicFeatureAccess.getSource();
			Environmental environmental = EcoreUtil2.getContainerOfType(source, Environmental.class);

			List<TypeItem> types = typesComputer.computeTypes(source, environmental.environments());
			String excludeTypeString = parameters.getString(TYPES_SKIP_PROPERTIES_PARAMETERN_NAME);

			//проверим типы из параметра проверки
			boolean skipedProperties = false;
			// The parameter is a comma-separated list with all spaces removed and matched
			// case-insensitively, e.g. "Structure, queryResultSelection" matches a type named
			// QueryResultSelection.
			if (!types.isEmpty() && !StringUtils.isBlank(excludeTypeString))
			{
				Set<String> typeNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				typeNames.addAll(List.of(excludeTypeString.replace(" ", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$

				name_loop:
					for (TypeItem type : types)
					{
						// Each type is tested by its Russian name first, then by getTypeName; the
						// first match ends the loop.
						String name = McoreUtil.getTypeNameRu(type);
						if (name != null && typeNames.contains(name))
						{
							skipedProperties = true;
							break name_loop;
						}
						name = McoreUtil.getTypeName(type);
						if (name != null && typeNames.contains(name))
						{
							skipedProperties = true;
							break name_loop;
						}
					}
			}

			// A parameter match wins over the built-in table below, which is looked up by
			// getTypeName with exact case and yields the first option other than SKIP_NOTHING;
			// e.g. a Structure source with a blank parameter gives SKIP_NOTHING.
			if (skipedProperties)
			{
				return AmbiguityCheckOptions.SKIP_PROPERTIES;
			}

			//проверим жестко зашитые типы
			return types.stream()
					.map(McoreUtil::getTypeName)
					.filter(Objects::nonNull)
					.map(name -> SKIP_AMBIGUITY_CHECK_TYPES.getOrDefault(name, AmbiguityCheckOptions.SKIP_NOTHING))
					.filter(options -> options != AmbiguityCheckOptions.SKIP_NOTHING)
					.findFirst()
					.orElse(AmbiguityCheckOptions.SKIP_NOTHING);
		}
		return AmbiguityCheckOptions.SKIP_NOTHING;
	}

	/**
	 * Reads the CONTEXT storage per model language into a map keyed by language, so the caller can
	 * compare the number of translated languages with the number of model languages.
	 */
	private Map<TranslateLanguage, String> getContextTranslations(ITranslatingProject project, DynamicFeatureAccess featureAccess, IProgressMonitor monitor)
	{
		Map<TranslateLanguage, String> result = new HashMap<>();
		if (monitor.isCanceled())
		{
			return result;
		}

		List<TranslateLanguage> modelLanguages = project.getModelLanguages();
		// With no model languages the map stays empty, and the caller then does not treat the name
		// as pinned.
		if (modelLanguages.isEmpty())
		{
			return result;
		}

		IProjectTranslationReader reader = getReader(project.getProject());
		ContextTranslationKey value = createContextTranslationKey(featureAccess);

		for (TranslateLanguage language : modelLanguages)
		{
			if (monitor.isCanceled())
			{
				return result;
			}

			String translation = reader.getStoredTranslation(value, language,
					new ITranslationStorageProvider.Storage.Type[] { ITranslationStorageProvider.Storage.Type.CONTEXT });
			if (StringUtils.isNotEmpty(translation))
			{
				result.put(language, translation);
			}
		}
		return result;
	}


	/**
	 * Both the CONTEXT and COMMON lookups use this key, built from the access's platform file, its
	 * feature key for FEATURE_ACCESS__NAME, and the access name.
	 */
	private ContextTranslationKey createContextTranslationKey(DynamicFeatureAccess featureAccess)
	{
		IFile file = resourceLookup.getPlatformResource(featureAccess);
		FeatureKey featureKey = featureKeyProvider.getFeatureKey(featureAccess, BslFeatureSettings.Literals.FEATURE_ACCESS__NAME);
		return new ContextTranslationKeyImpl(file,
				featureKey,
				BslFeatureSettings.Literals.FEATURE_ACCESS__NAME,
				featureAccess.getName());
	}
}
