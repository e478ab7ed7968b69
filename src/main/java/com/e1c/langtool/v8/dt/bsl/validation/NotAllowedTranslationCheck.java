/*
 * Reports names of methods, regions and variables in BSL modules whose stored translation into a
 * model language equals a BSL keyword, a built-in function (methods only) or, for variables, the
 * stored translation of another name visible in scope. check routes each object to a shared
 * checkTranslation, which resolves the project, model languages, module file and context
 * translation key. It then reads the stored translation per language and passes each non-empty one
 * to a type-specific overload. Those overloads report through add helpers that all mark the name
 * feature, and cancellation is polled at every stage and inside each loop.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslFactory;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.VariablesScopeSpec;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.DictionaryTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.BslGrammarTokens;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.e1c.langtool.v8.dt.md.settings.MdFeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;

/**
 * Check for not allowed translations in bsl modules files
 * - keywords, standard library literals
 * features done:
 *  - methods
 *  - start/end region
 *  - variables
 *
 */
@SuppressWarnings("restriction")
public class NotAllowedTranslationCheck
	extends AbstractTranslationValidator
{
	public static final String CHECK_ID = "module-not-allowed-translation"; //$NON-NLS-1$

	
	/**
	 * Scope provider asked for every name visible to a variable from its module and enclosing
	 * method; the check uses it to find names whose translation the variable's own must not
	 * duplicate.
	 */
	@Inject
	private IScopeProvider bslScope;

	/**
	 * Grammar token tables. Each lookup below is made with both values of the boolean flag, and a
	 * match under either one counts as a clash.
	 */
	@Inject
	private BslGrammarTokens grammarTokens;
	
	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}

    @Override
	protected void configureCheck(CheckConfigurer builder)
	{
		builder.title(Messages.NotAllowedTranslationCheck_title)
			.description(Messages.NotAllowedTranslationCheck_description)
			.complexity(CheckComplexity.NORMAL)
			.severity(IssueSeverity.MAJOR)
			.extension(new ModuleTopObjectNameFilterExtension())
			.extension(new DefaultDisbledCheckExtension())
			.issueType(IssueType.WARNING)
			.module()
			.checkedObjectType(
				BslPackage.Literals.VARIABLE,
	            BslPackage.Literals.SIMPLE_STATEMENT,
	            BslPackage.Literals.METHOD,
	            BslPackage.Literals.REGION_PREPROCESSOR
			);
	}

    /**
     * Methods and regions go to the shared checkTranslation through one if-else chain. Variables
     * take a separate path after a fresh cancellation check, and any other visited object produces
     * no issue.
     */
    @Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
                          TranslationValidatorContext context, IProgressMonitor monitor)
    {
    	if (monitor.isCanceled())
    		return;
    	if (object instanceof Method)
    		checkTranslation((Method) object, resultAcceptor, context, monitor);
    	else if (object instanceof RegionPreprocessor)
    		checkTranslation((RegionPreprocessor) object, resultAcceptor, context, monitor);
    	Variable variable = null;
    	if (object instanceof Variable)
    		variable = (Variable) object;
    	if (variable != null && !monitor.isCanceled())
    		checkTranslation(variable, resultAcceptor, context, monitor);
    }

	/**
	 * Every issue in this class is attached to the name feature of the reported element.
	 */
	private EStructuralFeature getMessageFeature()
    {
		return McorePackage.Literals.NAMED_ELEMENT__NAME;
    }

	/**
	 * Returns without reporting when the project is missing or not translating, has no model
	 * languages, or the object has no platform file or an empty name. For each language it builds
	 * a context key from the file, the name feature key and the name, reads the stored
	 * translation, and skips the language when that translation is null or empty. Example: with
	 * two model languages and a translation stored only for the second, only the second reaches
	 * the type-specific overload.
	 */
	private void checkTranslation(NamedElement object, ResultAcceptor resultAcceptor,
								  TranslationValidatorContext context, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;
		IProject project = context.getProject();
		if (project == null)
			return;
		ITranslatingProject translatingProject = projectManager.getProject(project);
		if (!translatingProject.isTranslating()) {
			return;
		}
		List<TranslateLanguage> languages = translatingProject.getModelLanguages();
		if (languages.isEmpty())
			return;
		IFile file = context.getResourceLookup().getPlatformResource(object);
		String name = object.getName();
		if (file == null || StringUtils.isNullOrEmpty(name))
			return;
		// Computed once, since this key depends only on the object and its name feature, not on
		// the language.
		FeatureKey key = featureKeyProvider.getFeatureKey(object, McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
		for (TranslateLanguage language : languages)
		{
			if (monitor.isCanceled())
				return;  // Abort check
			TranslationKey translationKey = new ContextTranslationKeyImpl(file, key,
					McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, name);
			String objectTranslation = getReader(project).getStoredTranslation(translationKey, language);
			if (StringUtils.isNotEmpty(objectTranslation))
			{
				// Dispatch on the runtime type picks the matching overload. The variable overload
				// also takes the context, which it uses to look up other elements' files and the
				// project.
				if (object instanceof Method)
				{
					checkTranslation((Method)object, objectTranslation, language, resultAcceptor, monitor);
				}
				else if (object instanceof Variable)
				{
					checkTranslation((Variable)object, objectTranslation, language, resultAcceptor, context, monitor);
				}
				else if (object instanceof RegionPreprocessor)
				{
					checkTranslation((RegionPreprocessor)object, objectTranslation, language, resultAcceptor, monitor);
				}
			}
		}
	}

	/**
	 * A keyword match is reported on its own; only when there is none does the scope search run.
	 * That search reports at most one clash per call, because it returns after the first issue.
	 */
	private void checkTranslation(Variable object, String translation, TranslateLanguage language,
								  ResultAcceptor resultAcceptor, TranslationValidatorContext context, IProgressMonitor monitor)
    {
		if (monitor.isCanceled())
			return;
		// Keyword
		if (grammarTokens.getKeyword(translation, true) != null || grammarTokens.getKeyword(translation, false) != null)
			addNotAllowedTranslationAsKeyword(object, resultAcceptor, translation, language);
		else 
		{
			// System enumerations properties
			VariablesScopeSpec spec = BslFactory.eINSTANCE.createVariablesScopeSpec();
			// Scope request for the variable's position: the enclosing module and method, and the
			// environments of the nearest Environmental container. The method is null for a
			// variable declared at module level.
			Module module = EcoreUtil2.getContainerOfType(object, Module.class);
			Method method = EcoreUtil2.getContainerOfType(object, Method.class);
			spec.setModule(module);
			spec.setMethod(method);
			Environmental environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);
			spec.setEnvironments(environmental.environments());
			// URI of the variable itself, used to skip its own scope entry so a variable never
			// clashes with itself.
			URI objectsUri = EcoreUtil.getURI(object);
			IScope scope = bslScope.getScope(spec, BslPackage.Literals.VARIABLES_SCOPE_SPEC__VARIABLE_REF);
			for (IEObjectDescription element : scope.getAllElements())
			{
				if (monitor.isCanceled())
					return;  // Abort check
				URI eObjectURI = element.getEObjectURI();
				// Check different objects
				if (eObjectURI.equals(objectsUri))
					continue;
				// Proxies are resolved against the variable's resource, and a derived property is
				// replaced by its source, so the key below names the source element.
				EObject elementObject = element.getEObjectOrProxy();
				if (elementObject.eIsProxy()) 
				{
					elementObject = EcoreUtil.resolve(elementObject, object);
				}
				if (elementObject instanceof DerivedProperty)
					elementObject = ((DerivedProperty) elementObject).getSource();
				// Should have other translation
				if (elementObject == null || !(elementObject instanceof NamedElement || elementObject instanceof MdObject))
					continue;
				// A dictionary key by bare name is used when the element has no platform file;
				// otherwise the key is a context key of file, feature key and name. Metadata
				// objects with a file use the metadata name feature settings, and without one they
				// get the same dictionary key form as named elements.
				TranslationKey key = null;
				if (elementObject instanceof NamedElement)
				{
					// Uses the context's resource lookup when a context is given, otherwise the
					// inherited resourceLookup.
					IFile file = context != null ? context.getResourceLookup().getPlatformResource(elementObject)
								: resourceLookup.getPlatformResource(elementObject); 
					if (file == null) 
					{
						key = new DictionaryTranslationKey(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, ((NamedElement)elementObject).getName());
					}
					else
					{
						FeatureKey featureKey = featureKeyProvider.getFeatureKey(elementObject, McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
						key = new ContextTranslationKeyImpl(file, featureKey,
								McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, ((NamedElement)elementObject).getName());
					}
				}
				else
				{
					IFile file = context != null ? context.getResourceLookup().getPlatformResource(elementObject)
								: resourceLookup.getPlatformResource(elementObject); 
					if (file == null)
					{
						key = new DictionaryTranslationKey(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, ((MdObject)elementObject).getName());
					}
					else
					{
						FeatureKey featureKey = featureKeyProvider.getFeatureKey(elementObject, MdFeatureSettings.Literals.MD_OBJECT__NAME);
						key = new ContextTranslationKeyImpl(file, featureKey,
								MdFeatureSettings.Literals.MD_OBJECT__NAME, ((MdObject)elementObject).getName());
					}
				}
				// Project for reading the element's stored translation; it comes from the context
				// when present, else from the variable via resourceLookup.
				IProject project = context != null ? context.getProject() : resourceLookup.getProject(object);
				String itemTranslation = getReader(project).getStoredTranslation(key, language);
				// The comparison ignores case, and a null itemTranslation never matches, so
				// elements without a stored translation into this language are passed over.
				// Example: the translation Total against a visible element stored as total reports
				// that element's name and returns.
				if (translation.equalsIgnoreCase(itemTranslation))
				{
					addNotAllowedTranslationMessage(object, resultAcceptor, translation, language, element.getName().toString());
					return;
				}
			}
			// Reached only when no scope element's translation matched, so the direct-name test
			// below adds at most one more issue and cannot repeat one from the loop.
			if (monitor.isCanceled())
				return;  // Abort check
			// Looks up the translated text as a single-segment name, catching a translation that
			// equals a visible name outright; the variable itself is no clash.
			IEObjectDescription rootElement = scope.getSingleElement(QualifiedName.create(translation));
			if (rootElement != null && !rootElement.getEObjectURI().equals(objectsUri))
				addNotAllowedTranslationMessage(object, resultAcceptor, translation, language, rootElement.getName().toString());
		}
    }
	
	/**
	 * Keywords are tested before built-in functions, so a translation that is both gets only the
	 * keyword issue.
	 */
	private void checkTranslation(Method object, String translation, TranslateLanguage language,
							ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;
		// Keyword dictionary in grammar
		if (grammarTokens.getKeyword(translation, true) != null || grammarTokens.getKeyword(translation, false) != null)
			addNotAllowedTranslationAsKeyword(object, resultAcceptor, translation, language);
		// Built-in functions in grammar
		else if (grammarTokens.getBuiltInFunction(translation, true) != null
			  || grammarTokens.getBuiltInFunction(translation, false) != null)
			addNotAllowedTranslationAsBuiltIn(object, resultAcceptor, translation, language);
	}

	/**
	 * Regions are checked against keywords only; built-in function names and scope names are not
	 * tested for them here.
	 */
	private void checkTranslation(RegionPreprocessor object, String translation, TranslateLanguage language,
			ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;
		// Keyword dictionary in grammar
		if (grammarTokens.getKeyword(translation, true) != null || grammarTokens.getKeyword(translation, false) != null)
			addNotAllowedTranslationAsKeyword(object, resultAcceptor, translation, language);
	}

	/**
	 * The message arguments are the translation, the language name, and the clashing element's
	 * name as given by its scope description.
	 */
	private void addNotAllowedTranslationMessage(Variable object, ResultAcceptor resultAcceptor, String translation,
			TranslateLanguage language, String property)
    {
	    String message = MessageFormat.format(Messages.VariableTranslationValidator_Variable_has_not_allowed_translation_onto_language_equals_system_property, translation, language.getName(), property);
		resultAcceptor.addIssue(message, object, getMessageFeature());
    }
	
	/**
	 * Keyword messages take two arguments: the translation and the language name.
	 */
	private void addNotAllowedTranslationAsKeyword(Variable object, ResultAcceptor resultAcceptor,
			String translation, TranslateLanguage language)
    {
	    String message = MessageFormat.format(Messages.VariableTranslationValidator_Variable_has_not_allowed_translation__V__onto__L__equals_bsl_keyword, translation, language.getName());
		resultAcceptor.addIssue(message, object, getMessageFeature());
    }
	
	private void addNotAllowedTranslationAsKeyword(Method object, ResultAcceptor resultAcceptor, String translation,
			TranslateLanguage language)
    {
	    String message = MessageFormat.format(Messages.MethodTranslationValidator_Method_has_not_allowed_translation__V__onto__L__equals_bsl_keyword, translation, language.getName());
		resultAcceptor.addIssue(message, object, getMessageFeature());
    }

	/**
	 * Takes the same two arguments, with the built-in function pattern.
	 */
	private void addNotAllowedTranslationAsBuiltIn(Method object, ResultAcceptor resultAcceptor, String translation,
			TranslateLanguage language)
    {
	    String message = MessageFormat.format(Messages.MethodTranslationValidator_Method_has_not_allowed_translation__V__onto__L__equals_bsl_built_in_function, translation, language.getName());
		resultAcceptor.addIssue(message, object, getMessageFeature());
    }

	/**
	 * Region issues use the region keyword pattern with the translation and the language name.
	 */
	private void addNotAllowedTranslationAsKeyword(RegionPreprocessor object, ResultAcceptor resultAcceptor,
			String translation,
			TranslateLanguage language)
	{
		String message = MessageFormat.format(Messages.RegionTranslationValidator_Region_has_not_allowed_translation__V__onto__L__equals_bsl_keyword, translation, language.getName());
		resultAcceptor.addIssue(message, object, getMessageFeature());
	}
}
