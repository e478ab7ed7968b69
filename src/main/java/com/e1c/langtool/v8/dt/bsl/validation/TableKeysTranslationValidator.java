/*
 * Reports string literals used as column keys in Add or Insert calls on the columns of a
 * ValueTable or ValueTree when the key's stored translation equals another column's stored
 * translation in the same language. check runs a chain of early returns, and any failed condition
 * ends it without an issue. The conditions are: the literal has Key content, the invocation goes
 * through a dynamic feature access, the method name matches, the project is translating, the
 * collection has one type, its owner is a table or tree, and there are properties.
 * collectTranslation then maps each derived column property name to its stored translation per
 * language. validate runs KeysCollector over the literal, and emitMessageForKeysDuplicated
 * compares each collected key's translation against that map, adding one issue per equal pair.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.bsl.stringliteral.KeysCollector;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Check duplicate keys for columns of tables which have same translation.
 */
public class TableKeysTranslationValidator extends AbstractTranslationValidator {

	public static final String CHECK_ID = "table-column-translation-duplicate"; //$NON-NLS-1$

	/**
	 * Taken from the resource service provider for BSL files rather than injected; it resolves the
	 * types of expressions on both sides of the feature access.
	 */
	private final TypesComputer typesComputer;

	private final DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	/**
	 * Injected collector that walks the literal in validate and yields one FeatureValue per key it
	 * finds.
	 */
	private final KeysCollector keyCollector;

	private final IStringLiteralTypeComputer stringLiteralTypeComputer;

	/**
	 * Built once in the constructor and shared by every CollectingContext that validate creates.
	 */
	private final ICollectingParameters collectingParameters;

	private final BslPreferences bslPreferences;

	/**
	 * While this is true, check returns at its first step and no other logic runs.
	 */
	private boolean VALIDATOR_DISABLED = true;

	@Inject
	public TableKeysTranslationValidator(IStringLiteralTypeComputer stringLiteralTypeComputer,
			KeysCollector keyCollector, BslPreferences bslPreferences) {
		super();
		// The URI "*.bsl" selects the service provider registered for the .bsl extension, which
		// supplies both computers below.
		IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE
		        .getResourceServiceProvider(URI.createURI("*.bsl")); //$NON-NLS-1$
		this.typesComputer = rsp.get(TypesComputer.class);
		this.dynamicFeatureAccessComputer = rsp.get(DynamicFeatureAccessComputer.class);
		this.keyCollector = keyCollector;
		this.stringLiteralTypeComputer = stringLiteralTypeComputer;
		this.collectingParameters = CollectingParameters.builder()
				.collectModel()
				.build();
		this.bslPreferences = bslPreferences;
	}

	@Override
	public String getCheckId() {
		return CHECK_ID;
	}

	@Override
	protected void configureCheck(BasicCheck.CheckConfigurer builder) {
		super.configureCheck(builder);
		// Because the checked object type is STRING_LITERAL, check is handed string literals from
		// modules, so its cast below relies on this setting.
		builder.title(Messages.TableKeysTranslationValidator_title)
				.description(Messages.TableKeysTranslationValidator_description)
				.complexity(CheckComplexity.NORMAL)
				.severity(IssueSeverity.MAJOR)
				.extension(new ModuleTopObjectNameFilterExtension())
				.extension(new DefaultDisbledCheckExtension())
				.issueType(IssueType.WARNING)
				.module()
				.checkedObjectType(BslPackage.Literals.STRING_LITERAL);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
			IProgressMonitor monitor) {
		if (VALIDATOR_DISABLED) {
			return;
		}

		if (monitor.isCanceled()) {
			return;
		}

		StringLiteral literal = (StringLiteral) object;
		// Only literals whose content type includes "Key" go on, for example the column name
		// argument of a columns Add call.
		if (!stringLiteralTypeComputer.containsAnyType(literal, "Key")) { //$NON-NLS-1$
			return;
		}
		// The literal must sit directly in the argument list of a call made through a dynamic
		// feature access, such as X.Columns.Add("Name"); a literal nested inside another
		// expression has a different container.
		EObject inv = literal.eContainer();
		if (!(inv instanceof Invocation) || !(((Invocation) inv).getMethodAccess() instanceof DynamicFeatureAccess)) {
			return;
		}
		IProject project = resourceLookup.getProject(inv);
		if (project == null) {
			return;
		}

		List<Expression> params = ((Invocation) inv).getParams();
		if (params.isEmpty()) {
			return;
		}

		DynamicFeatureAccess methodAccess = (DynamicFeatureAccess) ((Invocation) inv).getMethodAccess();
		// The lowered name is compared against the English and Russian spellings of Add and
		// Insert.
		String nameMethod = Strings.nullToEmpty(methodAccess.getName().toLowerCase());
		if (!isInsert(nameMethod) && !isAdd(nameMethod)) {
			return;
		}

		// Untranslated projects or projects with no model languages have nothing to compare, so
		// they end the check.
		ITranslatingProject translatingProject = projectManager.getProject(project);
		List<TranslateLanguage> modelLanguages = translatingProject.getModelLanguages();
		if (!translatingProject.isTranslating() || modelLanguages.isEmpty()) {
			return;
		}

		Environmental envs = EcoreUtil2.getContainerOfType(methodAccess.getSource(), Environmental.class);
		// The collection expression must resolve to exactly one type; no type or several possible
		// types end the check.
		List<TypeItem> types = typesComputer.computeTypes(methodAccess.getSource(), envs.environments());
		if (types.size() != 1) {
			return;
		}

		// For Table.Columns.Add("Name"), this is Table.Columns. Its own source, Table, must type
		// as ValueTable or ValueTree; a collection held in a variable has no such source.
		if (!(methodAccess.getSource() instanceof DynamicFeatureAccess)) {
			return;
		}
		DynamicFeatureAccess columns = (DynamicFeatureAccess) methodAccess.getSource();
		Environmental envsColumns = EcoreUtil2.getContainerOfType(columns.getSource(), Environmental.class);
		// Types other than ValueTable and ValueTree are filtered out, so a Columns feature of any
		// other owner leaves the list empty and ends the check.
		List<TypeItem> typesColumns = typesComputer
		        .computeTypes(columns.getSource(), envsColumns.environments()).stream()
		        .filter(this::isTableOrTree)
		        .collect(Collectors.toList());
		if (typesColumns.isEmpty()) {
			return;
		}

		// Each element returned holds a collection of properties as its first part; these are
		// flattened into one list of the collection type's properties.
		Collection<Property> properties = dynamicFeatureAccessComputer.getAllProperties(types, envs.eResource()).stream()
				.flatMap(e -> e.getFirst().stream())
				.collect(Collectors.toList());
		if (properties.isEmpty()) {
			return;
		}

		Map<String, Map<TranslateLanguage, String>> sourceLangTranslation = collectTranslation(literal,
				resultAcceptor, project, properties, methodAccess, modelLanguages);
		validate(literal, resultAcceptor, project, modelLanguages, sourceLangTranslation);

	}

	private Map<String, Map<TranslateLanguage, String>> collectTranslation(StringLiteral stringLiteral,
			ResultAcceptor resultAcceptor, IProject project, Collection<Property> propertiesStructure,
			DynamicFeatureAccess methodAccess, List<TranslateLanguage> modelLanguages) {

		// Case-insensitive ordering makes "Amount" and "AMOUNT" share one entry. This matches the
		// equalsIgnoreCase skip in emitMessageForKeysDuplicated.
		Map<String, Map<TranslateLanguage, String>> sourceLangTranslation = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (TranslateLanguage language : modelLanguages) {
			for (Property property : propertiesStructure) {
				// Only derived properties backed by a platform file take part; other properties
				// are skipped in every language.
				if (property instanceof DerivedProperty) {
					IFile file = resourceLookup.getPlatformResource(property);
					if (file == null) {
						continue;
					}

					// The key is made from the property's file, its name feature and its name,
					// which is the form used to look up stored name translations.
					FeatureKey featureKey = featureKeyProvider.getFeatureKey(property,
							McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
					ContextTranslationKey key = new ContextTranslationKeyImpl(file, featureKey,
							McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, property.getName());
					String itemTranslation = getReader(project).getStoredTranslation(key, language);

					if (StringUtils.isNullOrEmpty(itemTranslation)) {
						continue;
					}

					// Entries are created only when a translation exists. With languages A and B
					// and column "Amount" translated only in A, the map holds {"Amount": {A: t}},
					// and a lookup for B later yields null.
					Map<TranslateLanguage, String> langTranslation = sourceLangTranslation.computeIfAbsent(property.getName(), k -> Maps.newHashMap());
					langTranslation.put(language, itemTranslation);
				}
			}
		}
		return sourceLangTranslation;
	}

	private void validate(StringLiteral stringLiteral, ResultAcceptor resultAcceptor, IProject project,
			List<TranslateLanguage> modelLanguages, Map<String, Map<TranslateLanguage, String>> sourceLangTranslation) {

		// Runs for each key the collector reports; a key with an empty value is skipped before any
		// language is checked.
		BiConsumer<Object, FeatureValue> action = (o, featureValue) -> {
			if (!StringUtils.isNotEmpty(featureValue.getContextKey().getValue())) {
				return;
			}
			for (TranslateLanguage language : modelLanguages) {
				emitMessageForKeysDuplicated(stringLiteral, resultAcceptor, project, sourceLangTranslation,
						featureValue, language);
			}
		};
		// The context carries the inherited services plus the default language code of the
		// literal's project, and routes every collected value to the action above.
		CollectingContext context = new CollectingContext(collectingParameters, collectingService,
				settingsService, featureKeyProvider, computedNameService,
				FeaturesCollectorUtil.getDefaultLanguageCode(stringLiteral, v8ProjectManager), action);
		// A fresh NullProgressMonitor is passed, so cancelling the check's own monitor does not
		// stop this collection.
		keyCollector.collect(stringLiteral, context, new NullProgressMonitor());
	}

	private void emitMessageForKeysDuplicated(StringLiteral stringLiteral, ResultAcceptor resultAcceptor,
			IProject project, Map<String, Map<TranslateLanguage, String>> sourceLangTranslation,
			FeatureValue featureValue, TranslateLanguage language) {
		// The key's own stored translation in this language is the value compared against every
		// column; with none stored there is nothing to compare.
		String translation = getReader(project).getStoredTranslation(featureValue.getContextKey(), language);
		if (StringUtils.isNullOrEmpty(translation)) {
			return;
		}

		// Example: key "Sum" translated as "Total" in language L, with columns "Amount"→"Total"
		// and "Sum"→"Total". Only "Amount" is reported, because "Sum" is the key itself.
		for (Map.Entry<String, Map<TranslateLanguage, String>> entry : sourceLangTranslation.entrySet()) {
			String columnTranslation = entry.getValue().get(language);
			// The column with the same name as the key being checked is skipped. This comparison
			// ignores case, like the map keys.
			if (columnTranslation == null || entry.getKey().equalsIgnoreCase(featureValue.getContextKey().getValue())) {
				continue;
			}
			// Only an equal translation is a duplicate: a column stored as "Total amount" does not
			// clash with a key translated as "Total".
			if (columnTranslation.equals(translation)) {
				emitMessageForKeysDuplicatedTranslation(stringLiteral, entry.getKey(),
						featureValue.getContextKey().getValue(), translation, language, resultAcceptor);
			}
		}
	}

	@Override
	protected EStructuralFeature getMessageFeature(FeatureSettings featureSettings) {
		// Issues are placed on the literal's lines feature, whatever feature settings are passed.
		return BslPackage.Literals.STRING_LITERAL__LINES;
	}
	
	private void emitMessageForKeysDuplicatedTranslation(EObject object, String key, String currentKey,
			String itemTranslation, TranslateLanguage language, ResultAcceptor resultAcceptor) {
		String message = MessageFormat.format(
				Messages.KeyTranslationValidator_Key__K__has_duplicated_translation__V__onto__L,
				key, itemTranslation, language.getName());

		// The issue's single extra value pairs the checked key with the language name, for example
		// "Sum:" followed by the name of L.
		String[] mapKeyLang = new String[1];
		mapKeyLang[0] = currentKey + ":" + language.getName();//$NON-NLS-1$
		Issue issue = new BslCheckIssue(message,
				getMessageFeature(null),
				-1, mapKeyLang);
		resultAcceptor.addIssue(issue);
	}

	/**
	 * The type name is compared ignoring case against the two table-like types.
	 */
	private boolean isTableOrTree(TypeItem type) {
		if ("ValueTable".equalsIgnoreCase(McoreUtil.getTypeName(type)) //$NON-NLS-1$
		        || "ValueTree".equalsIgnoreCase(McoreUtil.getTypeName(type))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean isInsert(String name) {
		if ("insert".equalsIgnoreCase(name) || "вставить".equalsIgnoreCase(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}
	
	private boolean isAdd(String name) {
		if ("add".equalsIgnoreCase(name) || "добавить".equalsIgnoreCase(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

}
