/*
 * Rewrites string literals that name a method, in the shapes Method, CommonModule.Method,
 * Collection.Object.Method and longer external data source paths, so that their names follow a
 * project's changed default language or script variant. process splits the literal's first line on
 * dots and resolves each segment against the model. A single name is looked up in the enclosing
 * BSL module, a common module through the Xtext scope, and a metadata object through a collection
 * token and then its manager module's context definition index. Resolved names are replaced with
 * translations from the name provider. Whenever a segment cannot be resolved, control falls back
 * to the inherited line translation, and if that yields nothing, the literal's lines come back
 * unchanged.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.bsl.model.BslContextDef;
import com._1c.g5.v8.dt.bsl.model.BslContextDefMethod;
import com._1c.g5.v8.dt.bsl.model.BslIndexPackage;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleContextDefIndex;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.md.MdUtil;
import com._1c.g5.v8.dt.metadata.mdclass.CommonModule;
import com._1c.g5.v8.dt.metadata.mdclass.ExternalDataSource;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Processor for translate method names
 */
public class MethodNameContentProcessor
    extends AbstractStringLiteralLinesProcessor
{
	/**
	 * List of supported constructions into MdObject
	 */
	private static final Map<String, EReference> managerModuleTokens = ImmutableMap.<String,EReference>builder()
		.put("Catalogs", MdClassPackage.Literals.CONFIGURATION__CATALOGS) //$NON-NLS-1$
		.put("Documents", MdClassPackage.Literals.CONFIGURATION__DOCUMENTS) //$NON-NLS-1$
		.put("DataProcessors", MdClassPackage.Literals.CONFIGURATION__DATA_PROCESSORS) //$NON-NLS-1$
		.put("Reports", MdClassPackage.Literals.CONFIGURATION__REPORTS) //$NON-NLS-1$
		.put("Enums", MdClassPackage.Literals.CONFIGURATION__ENUMS) //$NON-NLS-1$
		.put("DocumentJournals", MdClassPackage.Literals.CONFIGURATION__DOCUMENT_JOURNALS) //$NON-NLS-1$
		.put("InformationRegisters", MdClassPackage.Literals.CONFIGURATION__INFORMATION_REGISTERS) //$NON-NLS-1$
		.put("AccumulationRegisters", MdClassPackage.Literals.CONFIGURATION__ACCUMULATION_REGISTERS) //$NON-NLS-1$
		.put("AccountingRegisters", MdClassPackage.Literals.CONFIGURATION__ACCOUNTING_REGISTERS) //$NON-NLS-1$
		.put("CalculationRegisters", MdClassPackage.Literals.CONFIGURATION__CALCULATION_REGISTERS) //$NON-NLS-1$
		.put("BusinessProcesses", MdClassPackage.Literals.CONFIGURATION__BUSINESS_PROCESSES) //$NON-NLS-1$
		.put("Tasks", MdClassPackage.Literals.CONFIGURATION__TASKS) //$NON-NLS-1$
		.put("ChartsOfCharacteristicTypes", MdClassPackage.Literals.CONFIGURATION__CHARTS_OF_CHARACTERISTIC_TYPES) //$NON-NLS-1$
		.put("ChartsOfAccounts", MdClassPackage.Literals.CONFIGURATION__CHARTS_OF_ACCOUNTS) //$NON-NLS-1$
		.put("ChartsOfCalculationTypes", MdClassPackage.Literals.CONFIGURATION__CHARTS_OF_CALCULATION_TYPES) //$NON-NLS-1$
		.put("ExchangePlans", MdClassPackage.Literals.CONFIGURATION__EXCHANGE_PLANS) //$NON-NLS-1$
		.put("ExternalDataSources", MdClassPackage.Literals.CONFIGURATION__EXTERNAL_DATA_SOURCES) //$NON-NLS-1$
		.put("Constants", MdClassPackage.Literals.CONFIGURATION__CONSTANTS) //$NON-NLS-1$
		.put("SettingsStorages", MdClassPackage.Literals.CONFIGURATION__SETTINGS_STORAGES) //$NON-NLS-1$
		.put("FilterCriteria", MdClassPackage.Literals.CONFIGURATION__FILTER_CRITERIA).build(); //$NON-NLS-1$

	/**
	 * Translations of manager modules
	 */
	public static final BiMap<String,String> managerModuleTokensRu = ImmutableBiMap.<String,String>builder()
		.put("Справочники", "Catalogs") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Документы", "Documents") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Обработки", "DataProcessors") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Отчеты", "Reports") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Перечисления", "Enums") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ЖурналыДокументов", "DocumentJournals") //$NON-NLS-1$ //$NON-NLS-2$
		.put("РегистрыСведений", "InformationRegisters") //$NON-NLS-1$ //$NON-NLS-2$
		.put("РегистрыНакопления", "AccumulationRegisters") //$NON-NLS-1$ //$NON-NLS-2$
		.put("РегистрыБухгалтерии", "AccountingRegisters") //$NON-NLS-1$ //$NON-NLS-2$
		.put("РегистрыРасчета", "CalculationRegisters") //$NON-NLS-1$ //$NON-NLS-2$
		.put("БизнесПроцессы", "BusinessProcesses") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Задачи", "Tasks") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ПланыВидовХарактеристик", "ChartsOfCharacteristicTypes") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ПланыСчетов", "ChartsOfAccounts") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ПланыВидовРасчета", "ChartsOfCalculationTypes") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ПланыОбмена", "ExchangePlans") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ВнешниеИсточникиДанных", "ExternalDataSources") //$NON-NLS-1$ //$NON-NLS-2$
		.put("Константы", "Constants") //$NON-NLS-1$ //$NON-NLS-2$
		.put("ХранилищаНастроек", "SettingsStorages") //$NON-NLS-1$ //$NON-NLS-2$
		.put("КритерииОтбора", "FilterCriteria") //$NON-NLS-1$ //$NON-NLS-2$
		.build();

	/**
	 * Fast tie for MdClass to reference
	 */
	private static final Map<EClass, EReference> managerModuleReference = ImmutableMap.<EClass, EReference>builder()
		.put(MdClassPackage.Literals.CATALOG, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.DOCUMENT, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.DATA_PROCESSOR, MdClassPackage.Literals.DATA_PROCESSOR__MANAGER_MODULE)
		.put(MdClassPackage.Literals.REPORT, MdClassPackage.Literals.REPORT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.ENUM, MdClassPackage.Literals.ENUM__MANAGER_MODULE)
		.put(MdClassPackage.Literals.DOCUMENT_JOURNAL, MdClassPackage.Literals.DOCUMENT_JOURNAL__MANAGER_MODULE)
		.put(MdClassPackage.Literals.INFORMATION_REGISTER, MdClassPackage.Literals.INFORMATION_REGISTER__MANAGER_MODULE)
		.put(MdClassPackage.Literals.ACCUMULATION_REGISTER, MdClassPackage.Literals.ACCUMULATION_REGISTER__MANAGER_MODULE)
		.put(MdClassPackage.Literals.ACCOUNTING_REGISTER, MdClassPackage.Literals.ACCOUNTING_REGISTER__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CALCULATION_REGISTER, MdClassPackage.Literals.CALCULATION_REGISTER__MANAGER_MODULE)
		.put(MdClassPackage.Literals.BUSINESS_PROCESS, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.TASK, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CHART_OF_CHARACTERISTIC_TYPES, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CHART_OF_ACCOUNTS, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CHART_OF_CALCULATION_TYPES, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.EXCHANGE_PLAN, MdClassPackage.Literals.BASIC_DB_OBJECT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CUBE, MdClassPackage.Literals.CUBE__MANAGER_MODULE)
		.put(MdClassPackage.Literals.TABLE, MdClassPackage.Literals.TABLE__MANAGER_MODULE)
		.put(MdClassPackage.Literals.DIMENSION_TABLE, MdClassPackage.Literals.DIMENSION_TABLE__MANAGER_MODULE)
		.put(MdClassPackage.Literals.CONSTANT, MdClassPackage.Literals.CONSTANT__MANAGER_MODULE)
		.put(MdClassPackage.Literals.SETTINGS_STORAGE, MdClassPackage.Literals.SETTINGS_STORAGE__MANAGER_MODULE)
		.put(MdClassPackage.Literals.FILTER_CRITERION, MdClassPackage.Literals.FILTER_CRITERION__MANAGER_MODULE)
		.build();

	/**
	 * Used only by isSupport to test the precomputed literal types.
	 */
	@Inject
	private IStringLiteralTypeComputer typeComputer;

	/**
	 * Supplies translated names as pairs; process compares the key against a current name in one
	 * place and writes the value into the output segments.
	 */
	@Inject
	private INamedEObjectNameProvider namedEObjectNameProvider;

	/**
	 * Resolves common modules and metadata objects visible from the literal, by scope reference
	 * and qualified name.
	 */
	@Inject
	private IScopeProvider scopeProvider;

	/**
	 * Derives the FQN of a module's context definition index from the module's URI.
	 */
	@Inject
	private INamingService namingService;

	/**
	 * Runs the read-only lookup of that index inside the namespace of the owning metadata object.
	 */
	@Inject
	private IBmModelManager bmModelManager;

	@Override
	public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
	{
		// Support is decided from the precomputed types and the name "Method" alone; the literal's
		// text is not inspected here, so content that later fails to resolve still reaches
		// process.
		return typeComputer.containsAnyType(types, new String[]{"Method"}); //$NON-NLS-1$
	}

	@Override
	public List<String> process(StringLiteral literal, Collection<LiteralType> types,
			IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor)
	{
		List<String> lines = literal.lines(false);

		// With neither a default-language change nor a script-variant change there is nothing to
		// rename, so the literal is copied before any model lookup.
		if (!isChangeDefaultLanguage(translationProvider) && !isChangeScriptVariant(translationProvider))
		{
			return lines; //Full copy
		}

		// An empty array means the text fits no recognized shape: it is blank, has the wrong
		// segment count, has non-key segments or uses an unknown collection token. Such text is
		// copied unchanged.
		String[] names = getNameSegments(literal);

		if (names.length == 0)
		{
			return lines; //Full copy
		}

		if (names.length == 1)
		{
			// A single segment is looked up only among the methods of the module that contains the
			// literal, ignoring case.
			Method method = getMethod(literal, names[0]);

			if (method == null)
			{
				// Unknown local name: the text is handled as ordinary string content by the
				// inherited line translation.
				return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
			}

			// The translation is requested for the method's name feature in the target language;
			// when none exists the original spelling is kept, and the result is a single line.
			Optional<String> translation = translationProvider.getOptionalTranslation(method, McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, language);
			return Arrays.asList(translation.orElse(names[0]));
		}

		if (names.length == 2)
		{
			// Unlike the single-segment case, a script-variant-only change leaves
			// CommonModule.Method untouched.
			if (!translationProvider.getProject().isChangeDefaultLanguage())
			{
				return lines; //only code-view, don't change method name
			}
			// Both the module and a method in its module must resolve; failure of either sends the
			// literal to the generic line translation.
			CommonModule module = getCommonModule(literal, names[0]);
			if (module == null)
			{
				return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
			}

			Method method = getMethod(module, names[1]);
			if (method == null)
			{
				return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
			}

			Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(module, translationProvider);
			// The module segment is replaced only when the pair's key equals the module's current
			// name ignoring case; e.g. a pair (Common, Allgemein) for a module named Common turns
			// "Common.Run" into "Allgemein.Run".
			if (translation != null && module.getName().equalsIgnoreCase(translation.getKey()))
			{
				names[0] = translation.getValue();
			}

			// The method segment takes the pair's value whenever a pair is returned, without the
			// key check applied to the module.
			translation = namedEObjectNameProvider.getTranslatedName(method, translationProvider);
			if (translation != null)
			{
				names[1] = translation.getValue();
			}

			return Arrays.asList(String.join(".", names)); //$NON-NLS-1$
		}
		else if (names.length > 2)
		{
			// names[0] is a collection token in either language and names[1] the object name; for
			// "Справочники.Products.Fill" the Russian token maps to Catalogs and the catalog
			// Products is searched.
			MdObject firstTop = getMdObject(literal, names[0], names[1]);
			if (firstTop == null)
			{
				return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
			}

			// Index of the method segment; it moves to 4 or 6 when the path descends into an
			// external source table or cube dimension table, and mdObject follows to the object
			// whose manager module is searched.
			int methodNameIndex = 2;
			MdObject mdObject = firstTop;
			// A copy is used so the original names stay available for the lookups below while
			// translated segments are filled in.
			String[] translated = new String[names.length];
			System.arraycopy(names, 0, translated, 0, names.length);

			boolean isRu = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);

			if (translationProvider.getProject().isChangeScriptVariant())
			{
				//Change manager module name to standard token
				String managerName = null;

				if (isRu)
				{
					// managerModuleTokensRu maps Russian to English tokens, so its inverse gives
					// the Russian token for an English one; with a Russian script variant an
					// English token is swapped to Russian, otherwise a Russian token to English.
					managerName = managerModuleTokensRu.inverse().get(names[0]);
				}
				else
				{
					managerName = managerModuleTokensRu.get(names[0]);
				}

				// A token already in the target form finds no entry and stays as written.
				if (managerName != null)
				{
					translated[0] = managerName;
				}
			}

			// Only external data source paths pass getNameSegments with more than three segments;
			// Source.Table.Name.Method needs at least five.
			if (names.length >= 5 && firstTop instanceof ExternalDataSource)
			{
				if ("Таблица".equalsIgnoreCase(names[2]) || "Table".equalsIgnoreCase(names[2])) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// Example: "ExternalDataSources.Src.Table.Orders.Load" searches the tables of
					// Src under the source's FQN extended by Table and Orders, and the method name
					// then sits at index 4.
					QualifiedName secondFqn = MdUtil.getFullyQualifiedName(firstTop).append("Table").append(names[3]); //$NON-NLS-1$
					MdObject second = getMdObject(literal, MdClassPackage.Literals.EXTERNAL_DATA_SOURCE__TABLES, secondFqn);
					if (second == null)
					{
						return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
					}

					mdObject = second;
					methodNameIndex = 4;

					// The keyword segment is rewritten to the spelling matching the project's
					// script variant, even when only the default language changes.
					translated[2] = isRu ? "Таблица" : "Table"; //$NON-NLS-1$ //$NON-NLS-2$

					if (translationProvider.getProject().isChangeDefaultLanguage())
					{
						Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(second, translationProvider);
						if (translation != null)
						{
							translated[3] = translation.getValue();
						}
					}
				}
				else if ("Куб".equalsIgnoreCase(names[2]) || "Cube".equalsIgnoreCase(names[2])) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// A cube path needs seven segments,
					// Source.Cube.Name.DimensionTable.Name.Method, because methods are looked up
					// in the dimension table's manager module.
					if (names.length >= 7 && ("ТаблицаИзмерения".equalsIgnoreCase(names[4]) || "DimensionTable".equalsIgnoreCase(names[4]))) //$NON-NLS-1$ //$NON-NLS-2$
					{
						QualifiedName secondFqn = MdUtil.getFullyQualifiedName(firstTop).append("Cube").append(names[3]); //$NON-NLS-1$
						MdObject second = getMdObject(literal, MdClassPackage.Literals.EXTERNAL_DATA_SOURCE__CUBES, secondFqn);
						if (second == null)
						{
							return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
						}

						// The dimension table FQN extends the cube's FQN, so the cube must resolve
						// before the dimension table can be searched.
						QualifiedName thirdFqn = secondFqn.append("DimensionTable").append(names[5]); //$NON-NLS-1$
						MdObject third = getMdObject(literal, MdClassPackage.Literals.CUBE__DIMENSION_TABLES, thirdFqn);
						if (third == null)
						{
							return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
						}

						mdObject = third;
						methodNameIndex = 6;

						translated[2] = isRu ? "Куб" : "Cube"; //$NON-NLS-1$ //$NON-NLS-2$
						translated[4] = isRu ? "ТаблицаИзмерения" : "DimensionTable"; //$NON-NLS-1$ //$NON-NLS-2$

						if (translationProvider.getProject().isChangeDefaultLanguage())
						{
							Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(second, translationProvider);
							if (translation != null)
							{
								translated[3] = translation.getValue();
							}
							translation = namedEObjectNameProvider.getTranslatedName(third, translationProvider);
							if (translation != null)
							{
								translated[5] = translation.getValue();
							}
						}
					}
				}
			}

			// For a plain collection path this searches firstTop's manager module with the name at
			// index 2; an external source path not matching a complete Table or Cube form also
			// lands here, and since ExternalDataSource has no managerModuleReference entry it
			// yields null.
			Method method = getMethod(mdObject, names[methodNameIndex]);
			if (method == null)
			{
				return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
			}

			// Object and method names change only with a default-language change; a
			// script-variant-only change keeps them and just swaps the keyword tokens above.
			if (translationProvider.getProject().isChangeDefaultLanguage())
			{
				// Segment 1 is the top object's name; nested table, cube and dimension table names
				// were already set in their branches.
				Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(firstTop, translationProvider);
				if (translation != null)
				{
					translated[1] = translation.getValue();
				}

				translation = namedEObjectNameProvider.getTranslatedName(method, translationProvider);
				if (translation != null)
				{
					translated[methodNameIndex] = translation.getValue();
				}
			}

			// All segments, translated or not, are joined back with dots into one line.
			return Arrays.asList(String.join(".", translated)); //$NON-NLS-1$
		}

		return getStringLiteralLinesTranslation(literal, types, lines, translationProvider, language, monitor);
	}

	/**
	 * Try format string as multi-string literal
	 *
	 * @param literal              - Source string literal
	 * @param types                - List of pre-processor types
	 * @param lines                - Current formatted content (fallback)
	 * @param translationProvider  - Provider of old and translate texts
	 * @param language             - Target language of translate text
	 * @param monitor              - Canceled event
	 * @return - List of formatted lines
	 */
	private List<String> getStringLiteralLinesTranslation(StringLiteral literal,
			Collection<LiteralType> types, List<String> lines,
			IProjectTranslationProvider translationProvider,
			TranslateLanguage language, CancelIndicator monitor)
	{
		// An empty result from the inherited getLineTranslation means nothing was produced, in
		// which case the caller's current lines are returned.
		List<String> newLines = getLineTranslation(literal, lines, types, translationProvider, language, monitor);

		if (newLines.isEmpty())
		{
			return lines;
		}

		return newLines;
	}

	/**
	 * Get strings names, from Method, CommonModule, MdObject and other literal types
	 *
	 * @param literal - Source string literal
	 * @return - array of fqn components
	 */
	private String[] getNameSegments(StringLiteral literal)
	{
		// Only the first line of the literal is examined, so a multi-line literal is judged by its
		// first line.
		String content = literal.lines(false).get(0);

		if (StringUtils.isBlank(content))
		{
			return new String[0];
		}

		// "Catalogs.Products.Fill" gives three segments; String.split drops trailing empty
		// strings, so "Common.Run." gives two and is judged as CommonModule.Method.
		String[] names = content.split("\\."); //$NON-NLS-1$

		//Is Method
		if ((names.length == 1 && KeyTypeComputer.isKey(names[0]))
		 //Is CommonModule.Method
		 || (names.length == 2 && KeyTypeComputer.isKey(names[0]) && KeyTypeComputer.isKey(names[1]))
		 //Is TypeCollection.MdObject.Method
		 || (names.length == 3 && (managerModuleTokens.containsKey(names[0]) || managerModuleTokensRu.containsKey(names[0])) && KeyTypeComputer.isKey(names[1]) && KeyTypeComputer.isKey(names[2]))
		 //Is ExternalDataSource
		 || (names.length > 3 && (managerModuleTokens.get(names[0]) == MdClassPackage.Literals.CONFIGURATION__EXTERNAL_DATA_SOURCES || (managerModuleTokensRu.containsKey(names[0]) && managerModuleTokens.get(managerModuleTokensRu.get(names[0])) == MdClassPackage.Literals.CONFIGURATION__EXTERNAL_DATA_SOURCES))
		   && KeyTypeComputer.isKey(names[1]) && KeyTypeComputer.isKey(names[2])))
		{
			// Segments after the third in the external source shape are not checked here; they are
			// validated while resolving tables and cubes.
			return names;
		}

		return new String[0];
	}

	/**
	 * Dynamic calculate method object by method name
	 *
	 * @param literal     - Source literal
	 * @param methodName  - Method name
	 * @return - find method or null, if method not found
	 */
	private Method getMethod(StringLiteral literal, String methodName) {
		// Searches the BSL Module that contains the literal, ignoring case; if the literal sits in
		// no module, no method is found.
		Module module = EcoreUtil2.getContainerOfType(literal, Module.class);
		return module == null ? null : module.allMethods().stream()
				.filter(m -> m.getName().equalsIgnoreCase(methodName))
				.findFirst().orElse(null);
	}

	/**
	 * Dynamic calculate method object by method name
	 *
	 * @param mdObject    - Source custom metadata object
	 * @param methodName  - Method name
	 * @return - find method or null, if method not found
	 */
	private Method getMethod(MdObject mdObject, String methodName) {
		// managerModuleReference gives the feature holding the manager module per metadata class;
		// several kinds share the basic DB object feature, while cube, table and dimension table
		// entries serve external source paths.
		EReference ref = managerModuleReference.get(mdObject.eClass());

		// Object kind without a manager module
		if (ref == null) {
			return null;
		}

		return getMethod((IBmObject) mdObject, ref, methodName);
	}

	/**
	 * Dynamic calculate method object by method name
	 *
	 * @param commonModule  - Source common module
	 * @param methodName    - Method name
	 * @return - find method or null, if method not found
	 */
	private Method getMethod(CommonModule commonModule, String methodName) {
		// Common modules keep their code in the module feature rather than a manager module, but
		// use the same index lookup.
		return getMethod((IBmObject) commonModule, MdClassPackage.Literals.COMMON_MODULE__MODULE, methodName);
	}

	/**
	 * Dynamic calculate method object by method name
	 *
	 * @param object      - Source metadata object
	 * @param ref         - Module reference
	 * @param methodName  - Method name
	 * @return - find method or null, if method not found
	 */
	private Method getMethod(IBmObject object, EReference ref, String methodName) {
		// The module is read without resolving the proxy, since only its URI is needed to locate
		// the context definition index.
		EObject bslProxyModule = (EObject) object.eGet(ref, false);
		if (bslProxyModule == null) {
			return null;
		}
		URI blsProxyModuleUri = EcoreUtil.getURI(bslProxyModule);

		// The index is fetched by FQN inside a read-only task of the object's namespace; a missing
		// index makes the whole lookup return null.
		EObject proxyContextDef = bmModelManager.executeReadOnlyTask(object.bmGetNamespace(), transaction -> {
			String id = namingService.getDependentObjectFqnAsString(blsProxyModuleUri, BslIndexPackage.Literals.MODULE_CONTEXT_DEF_INDEX);
			ModuleContextDefIndex index = (ModuleContextDefIndex) transaction.getTopObjectByFqn(id);
			if (index == null) {
				return null;
			}
			return index.getContextDef();
		});

		// Only a resolved BslContextDef is searched; its named methods are matched ignoring case,
		// first match wins.
		if (proxyContextDef instanceof BslContextDef && !proxyContextDef.eIsProxy()) {
			BslContextDef contextDef = (BslContextDef) proxyContextDef;
			com._1c.g5.v8.dt.mcore.Method contextDefMethod = contextDef.getMethods().stream()
					.filter(m -> m instanceof NamedElement && ((NamedElement) m).getName().equalsIgnoreCase(methodName)).findFirst().orElse(null);

			// A BslContextDefMethod carries the source URI of the real method, which the BM engine
			// resolves to the BSL Method returned to the caller.
			if (contextDefMethod instanceof BslContextDefMethod) {
				URI uri = ((BslContextDefMethod) contextDefMethod).getSourceUri();
				return (Method) object.bmGetEngine().resolve(uri, BslPackage.Literals.METHOD);
			}
		}

		return null;
	}

	/**
	 * Dynamic calculate common module object by name
	 *
	 * @param literal     - Source literal
	 * @param moduleName  - Common Module name
	 * @return - find out common module or null, if module not found
	 */
	private CommonModule getCommonModule(StringLiteral literal, String moduleName) {
		// The name is qualified by the CommonModule EClass name followed by the module name and
		// searched in the literal's common-module scope.
		IScope scope = scopeProvider.getScope(literal, MdClassPackage.Literals.CONFIGURATION__COMMON_MODULES);
		IEObjectDescription module = scope.getSingleElement(QualifiedName.create(MdClassPackage.Literals.COMMON_MODULE.getName(), moduleName));

		if (module == null) {
			return null;
		}

		// The description may hold a proxy, so it is resolved in the literal's resource set before
		// the cast.
		return (CommonModule)EcoreUtil.resolve(module.getEObjectOrProxy(), literal);
	}

	/**
	 * Dynamic calculate metadata object from type fqn and name
	 *
	 * @param literal      - Source literal
	 * @param managerName  - Type name
	 * @param objectName   - Object name in type name
	 * @return - find out metadata object or null, if object not found
	 */
	private MdObject getMdObject(StringLiteral literal, String managerName, String objectName) {
		// The token is tried as English first, then mapped from Russian to English; an unknown
		// token returns null.
		EReference ref = managerModuleTokens.get(managerName);

		if (ref == null) {
			String manager = managerModuleTokensRu.get(managerName);
			ref = managerModuleTokens.get(manager);
		}

		if (ref == null) {
			return null;
		}

		// The qualified name pairs the EClass name of the reference's target type with the object
		// name, the same two-part shape used for common modules.
		QualifiedName fqn = QualifiedName.create(ref.getEReferenceType().getName(), objectName);

		return getMdObject(literal, ref, fqn);
	}

	/**
	 * Dynamic calculate metadata object
	 *
	 * @param literal          - Source literal
	 * @param ref              - Scope reference
	 * @param fqn              - Qualified name of object
	 * @return - find out metadata object or null, if object not found
	 */
	private MdObject getMdObject(StringLiteral literal, EReference ref, QualifiedName fqn) {
		IScope scope = scopeProvider.getScope(literal, ref);
		IEObjectDescription mdObject = scope.getSingleElement(fqn);

		// No single element under that name means the object is not visible from the literal;
		// otherwise the proxy is resolved as for common modules.
		if (mdObject == null) {
			return null;
		}

		return (MdObject)EcoreUtil.resolve(mdObject.getEObjectOrProxy(), literal);
	}
}
