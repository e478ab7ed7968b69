/*
 * Builds hierarchical feature keys for BSL string literals, methods and variables, using
 * translated names whenever a project translation provider has been installed.
 * getConvertedFeatureKey installs that provider once, records the literal's translation text in a
 * weak cache and then asks the inherited computeFqn for the key. The overloads below call
 * computeFqn for enclosing elements and append their own segments, so a literal's key is its
 * variable, parameter, method or module key plus an "NStr" or "String" segment. Until a provider
 * is set, every name lookup falls back to the source names.
 */
package com.e1c.langtool.v8.dt.bsl.naming;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.Environmental;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.IFeatureKeyConverterExtension;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.internal.naming.BslNstrKeyComputer;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Map: BSL resources → {@link FeatureKey}
 */
public class BslProjectConverterKeyComputer extends BslKeyComputer implements IFeatureKeyConverterExtension
{

	@Inject
	private INamedEObjectNameProvider namedEObjectNameProvider;
	@Inject
	private IResourceLookup resourceLookup;
	@Inject
	private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;
	@Inject
	private ITranslationStorageManager storageManager;
	@Inject
	private ITranslationFeatureKeyProvider featureKeyProvider;
	@Inject
	private BslNstrKeyComputer nstrKeyComputer;

	/**
	 * Holds at most one provider. The reference itself is passed to the NStr key computer, so that
	 * computer sees a provider installed later.
	 */
	private final AtomicReference<IProjectTranslationProvider> translationProvider = new AtomicReference<IProjectTranslationProvider>();
	/**
	 * Maps an object to the translation text passed to getConvertedFeatureKey. Keys are weak, so
	 * entries vanish once the model object is unreachable, and access is synchronized.
	 */
	private final Map<EObject, String> cache = Collections.synchronizedMap(new WeakHashMap<>());

	public BslProjectConverterKeyComputer()
	{
		translationProvider.set(null);
	}

	public FeatureKey getConvertedFeatureKey(EObject obj, String translation, ITranslateProject project)
	{
		IProjectTranslationProvider localProvider = translationProvider.get();
		// The provider is built only on the first call and comes from the first project seen. If
		// two threads race, compareAndSet keeps whichever provider was stored first and drops the
		// other. The cast fails for any project that is not an ITranslatedV8Project.
		if (localProvider == null)
		{
			ProjectTranslationProvider provider = ProjectTranslationProvider.create((ITranslatedV8Project) project);
			translationProvider.compareAndSet(null, provider);
		}
		// Stored before the key is computed, because the literal overload reads this entry when it
		// appends the NStr segment.
		cache.put(obj, translation);
		return getFeatureKey(obj);
	}

	public FeatureKey getFeatureKey(EObject obj)
	{
		return computeFqn(obj);
	}

	@Override
	protected FeatureKey _computeFqn(StringLiteral literal)
	{
		// Tries the NStr computer first, then the left side of an enclosing assignment, then the
		// enclosing method or module, then an empty key. A trailing literal segment is appended at
		// the end.
		FeatureKey expression = null;
		// Try builtin function NStr
		if (BslUtils.isNStr(literal, typeComputer))
		{
			// Gets the same provider reference and cache. A null result falls through to the
			// generic path.
			expression = nstrKeyComputer.compute(literal, getTranslationProperties(literal), translationProvider, cache);
			if (expression != null)
			{
				return expression;
			}
		}
		// For a literal inside an assignment, the key is anchored on the assigned target. For a
		// dynamic access such as A.B, only its source A is used.
		SimpleStatement statement = EcoreUtil2.getContainerOfType(literal, SimpleStatement.class);
		if (statement != null)
		{
			EObject expr = statement.getLeft();
			if (expr instanceof DynamicFeatureAccess)
				expr = ((DynamicFeatureAccess) expr).getSource();

			if (expr instanceof Variable)
			{
				// <module>.Var.<Var>.String.<string>
				expression = computeFqn(expr);
			}
			else if (expr instanceof StaticFeatureAccess)
			{
				Variable implicitVariable = ((StaticFeatureAccess) expr).getImplicitVariable();
				if (implicitVariable != null)
				{
					// <module>.Var.<Var>.String.<string>
					expression = computeFqn(implicitVariable);
				}
				else
				{
					// No declared variable exists, so the key starts empty or from the enclosing
					// method. For example, assigning a literal to Bar inside method Foo, where Bar
					// matches a formal parameter, yields Method.Foo.Param.Bar.
					expression = SegmentFeatureKey.EMPTY;
					Method method = EcoreUtil2.getContainerOfType(literal, Method.class);
					if (method != null)
					{
						expression = computeFqn(method);
					}
					String variableName = getReplaceText(expr, method);
					if (variableName != null)
					{
						boolean paramFound = false;
						// try to find param for this variable
						if (method != null)
						{
							// A parameter matches if either its translated name or its source name
							// equals the variable name, ignoring case.
							paramFound = method.getFormalParams().stream().anyMatch(param ->
							{
								Pair<String, String> translatedName = translationProvider.get() != null ? namedEObjectNameProvider
										.getTranslatedName(param, translationProvider.get()) : null;
								if ((translatedName != null && variableName.equalsIgnoreCase(translatedName.getValue()))
										|| variableName.equalsIgnoreCase(param.getName()))
								{
									return true;
								}
								return false;
							});
						}
						expression = expression.append(paramFound ? "Param" : "Var").append(variableName);
					}
				}
			}
		}

		// Reached when the literal is not under an assignment, or when the variable key came back
		// null.
		if (expression == null)
		{
			EObject parent = EcoreUtil2.getContainerOfType(literal, Method.class);
			if (parent == null)
			{
				parent = EcoreUtil2.getContainerOfType(literal, com._1c.g5.v8.dt.bsl.model.Module.class);
			}
			if (parent != null)
			{
				expression = computeFqn(parent);
			}
		}

		if (expression == null)
		{
			expression = SegmentFeatureKey.EMPTY;
		}

		// An NStr-typed literal gets a segment from its cached translation, with non-breaking
		// spaces replaced; no segment is added if no translation was cached. Query-typed literals
		// get no literal segment at all; any other literal gets "String" followed by its text.
		if (typeComputer.containsAnyType(literal, new String[] { "NStr" }))
		{
			String literalKey = replaceNonBreakingSpaces(cache.get(literal));
			if (!Strings.isNullOrEmpty(literalKey))
			{
				expression = expression.append("NStr").append(literalKey);
			}
		}
		else if (!typeComputer.containsAnyType(literal, LangToolDefaults.QUERY))
		{
			String literalKey = BslUtils.getString(literal);
			expression = expression.append("String").append(literalKey);
		}

		return expression;
	}

	@Override
	protected FeatureKey _computeFqn(Method method)
	{
		// Produces Method.<name>, preferring the translated name. It returns null for an empty
		// name, and callers such as the variable overload then return null too.
		FeatureKey expression = null;
		Pair<String, String> translatedName = null;
		if (translationProvider.get() != null)
		{
			translatedName = namedEObjectNameProvider.getTranslatedName(method, translationProvider.get());
		}
		String name = method.getName();
		if (translatedName != null)
		{
			name = translatedName.getValue();
		}
		if (Strings.isNullOrEmpty(name))
		{
			return null;
		}
		expression = toFeatureKey("Method").append(toFeatureKey(name));

		return expression;
	}

	@Override
	protected FeatureKey _computeFqn(Variable var)
	{
		// Produces the enclosing method key (or, failing that, the module key) followed by
		// Var.<name>. It returns null if the name is empty, there is no container, or the
		// container key is null.
		FeatureKey expression = null;
		Pair<String, String> translatedName = null;
		if (translationProvider.get() != null)
		{
			translatedName = namedEObjectNameProvider.getTranslatedName(var, translationProvider.get());
		}
		String name = var.getName();
		if (translatedName != null)
		{
			name = translatedName.getValue();
		}
		if (Strings.isNullOrEmpty(name))
		{
			return null;
		}

		EObject parent = EcoreUtil2.getContainerOfType(var, Method.class);
		if (parent == null)
		{
			parent = EcoreUtil2.getContainerOfType(var, com._1c.g5.v8.dt.bsl.model.Module.class);
		}
		if (parent != null)
		{
			FeatureKey fqn = computeFqn(parent);
			if (fqn != null)
			{
				expression = toFeatureKey("Var").append(toFeatureKey(name));
				return fqn.append(expression);
			}
		}

		return null;
	}

	/**
	 * Resolves a display name for an undeclared variable in this order: translated names of
	 * resolved feature entries, translated implicit variables of the method, the stored English
	 * translation, and finally the source name.
	 */
	private String getReplaceText(EObject expr, Method method)
	{
		Environmental environmental = EcoreUtil2.getContainerOfType(expr, Environmental.class);
		// Assumes expr has an Environmental container and is a FeatureAccess. The only caller
		// passes a StaticFeatureAccess.
		List<FeatureEntry> features = dynamicFeatureAccessComputer.resolveObject((FeatureAccess) expr, environmental.environments());
		for (FeatureEntry feature : features)
		{
			// The feature reference is read without resolving proxies.
			EObject groupObject = (EObject) feature.eGet(BslPackage.Literals.FEATURE_ENTRY__FEATURE, false);
			try
			{
				// With no provider every entry is skipped. A failing lookup is logged as a warning
				// and the next entry is tried.
				if (translationProvider.get() == null)
					continue;
				Pair<String, String> translated = namedEObjectNameProvider.getTranslatedName(groupObject, translationProvider.get());
				if (translated == null)
					continue;
				return translated.getValue();
			}
			catch (Exception e)
			{
				BslPlugin.log(BslPlugin.createWarningStatus(MessageFormat.format("Converter: Unprocessed translated name for: {0}", groupObject)));
			}
		}

		if (translationProvider.get() == null)
			return ((StaticFeatureAccess) expr).getName();

		// find variable in method
		if (method != null)
		{
			for (Variable variable : method.getImplicitVariables())
			{
				// Matches names exactly, including case, unlike the case-insensitive parameter
				// match above.
				if (variable.getName().equals(((StaticFeatureAccess) expr).getName()))
				{
					Pair<String, String> translated = namedEObjectNameProvider.getTranslatedName(variable, translationProvider.get());
					if (translated != null)
					{
						return translated.getValue();
					}
				}
			}
		}

		// find in translation storage
		ITranslatingProject project = translationProvider.get().getProject().getSourceProject();
		IProjectTranslationReader reader = getReader(project.getProject());
		// Only the model language with code "en" is consulted. If it is missing or has no stored
		// translation, the source name is returned.
		Optional<TranslateLanguage> lang = project.getModelLanguages().stream().filter(language -> "en".equals(language.getLanguageCode()))
				.findFirst();
		if (lang.isPresent())
		{
			ContextTranslationKey value = createContextTranslationKey((StaticFeatureAccess) expr);
			String translation = reader.getStoredTranslation(value, lang.get());
			if (StringUtils.isNotEmpty(translation))
			{
				return translation;
			}
		}
		return ((StaticFeatureAccess) expr).getName();
	}

	private ContextTranslationKey createContextTranslationKey(StaticFeatureAccess featureAccess)
	{
		// The storage key combines the containing file, the access's feature key for the
		// FEATURE_ACCESS__NAME setting, that setting, and the source name.
		IFile file = resourceLookup.getPlatformResource(featureAccess);
		FeatureKey featureKey = featureKeyProvider.getFeatureKey(featureAccess, BslFeatureSettings.Literals.FEATURE_ACCESS__NAME);
		return new ContextTranslationKeyImpl(file, featureKey, BslFeatureSettings.Literals.FEATURE_ACCESS__NAME, featureAccess.getName());
	}

	private IProjectTranslationReader getReader(IProject project)
	{
		return storageManager.getTranslationReader(project);
	}

}
