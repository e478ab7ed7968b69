/*
 * Reports NStr literals that lack translations into the project's interface languages. Optionally
 * it also reports translations that leave out some of the source's replace parameters. `check`
 * filters for NStr literals. `checkTranslation` resolves the project and its languages, then runs
 * a `BslFeaturesCollector` with the callback built in `getAddAction`. For each feature value with
 * non-empty source text, the callback asks the overridden `getTranslation` for every applicable
 * language and collects the languages with no translation into one issue. `getTranslation` also
 * compares parameter keys, so one literal can yield both kinds of issue.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.BslFeaturesCollector;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class NstrLiteralValidator
	extends AbstractTranslationValidator
{
	public static final String CHECK_ID = "nstr-translation"; //$NON-NLS-1$
	
	/**
	 * Defaults to true, so the replace-parameter comparison runs unless it is turned off.
	 */
	private static final String CHECK_NSTR_PARAMETER_IN_TRANSLATION_PARAMETER_NAME = "checkNstrLiteralParamInTranslation"; //$NON-NLS-1$
	
	@Inject
	private IStringLiteralTypeComputer typeComputer;	
	
	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}
	
	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		super.configureCheck(builder);
		
		builder.title(Messages.NstrLiteralValidator_title)
			.description(Messages.NstrLiteralValidator_description)
			.complexity(CheckComplexity.NORMAL)
			.severity(IssueSeverity.MAJOR)
			.extension(new ModuleTopObjectNameFilterExtension())
			.extension(new DefaultDisbledCheckExtension())
			.issueType(IssueType.WARNING)
			.parameter(CHECK_NSTR_PARAMETER_IN_TRANSLATION_PARAMETER_NAME, Boolean.class, Boolean.TRUE.toString(),
			Messages.NstrLiteralValidator_Check_each_translation_contains_replace_parameter)
			.module()
			.checkedObjectType(BslPackage.Literals.STRING_LITERAL);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}

		StringLiteral literal = (StringLiteral)object;
		
		if (!typeComputer.containsAnyType(literal, "NStr")) //$NON-NLS-1$
		{
			return;
		}
		
		checkTranslation(literal, resultAcceptor, parameters, monitor);
	}
	
	/**
	 * Uses interface languages, while `NstrLiteralPramTranslationCheck` uses model languages.
	 */
	@Override
	protected void checkTranslation(EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor)
	{
		IProject project = resourceLookup.getProject(object);
		if (project == null)
		{
			return;
		}
		ITranslatingProject translationProject = projectManager.getProject(project);
		if (!translationProject.isTranslating())
		{
			return;
		}
		
		List<TranslateLanguage> languages = translationProject.getInterfaceLanguages();
		if (languages.isEmpty())
		{
			return;
		}

		// The callback captures the project, literal, languages, acceptor and parameters, so the
		// collector only supplies the feature value.
		BiConsumer<Object, FeatureValue> addAction = getAddAction(project, object, languages, resultAcceptor, parameters);
		
		BslFeaturesCollector collector = BslFeaturesCollector.create(object, getParameters(project, parameters), addAction);
		collector.process(monitor);
	}

	@Override
	protected String getTranslation(IProject project, FeatureValue featureValue, TranslateLanguage language, EObject object,
			ResultAcceptor resultAcceptor, ICheckParameters parameters)
	{
		// The override returns the base translation unchanged; the parameter comparison only adds
		// a separate issue as a side effect.
		String tr = super.getTranslation(project, featureValue, language, object, resultAcceptor, parameters);
		boolean checkNstrLiteralParamInTranslation = parameters.getBoolean(CHECK_NSTR_PARAMETER_IN_TRANSLATION_PARAMETER_NAME);

		// An empty translation is reported as missing by the callback, so the parameter comparison
		// is skipped for it.
		if (!StringUtils.isNotEmpty(tr) 
				|| !checkNstrLiteralParamInTranslation
				|| !(object instanceof StringLiteral)
				|| !typeComputer.containsAnyType((StringLiteral) object, "Replace-params")) //$NON-NLS-1$
		{
			return tr; 
		}
		
		// Each source key found in the translation is removed; what remains is missing from the
		// translation. For example, source keys 1 and 2 with only 1 translated leave 2, and its
		// value is reported.
		Map<String, String> srcParams = Utils.getParamsMapFromNls(featureValue.getContextKey().getValue());
		Map<String, String> trParams = Utils.getParamsMapFromNls(tr);
		
		for (Map.Entry<String, String> e: trParams.entrySet())
		{
			srcParams.remove(e.getKey());
		}
		
		if (!srcParams.isEmpty())
		{
			addNoParamMessage(object, resultAcceptor, language, srcParams.values());
		}
		return tr;
	}
	
	private BiConsumer<Object, FeatureValue> getAddAction(IProject project, EObject object, List<TranslateLanguage> languages, ResultAcceptor resultAcceptor, ICheckParameters parameters)
	{
		BiConsumer<Object, FeatureValue> addAction = (o, featureValue) ->
		{
			// Features with empty source text need no translation and are skipped.
			if (!StringUtils.isNotEmpty(featureValue.getContextKey().getValue()))
			{
				return;
			}
	
			Set<String> notFilledLang = Sets.newHashSet();
			for(TranslateLanguage lang : languages)
			{
				// A language the feature settings do not allow is skipped rather than counted as
				// missing.
				if (!TranslationUtils.isValidFeatureForLanguage(featureValue.getContextKey().getFeatureSettings(), lang))
				{
					continue;
				}
				// This calls the overridden method, so parameter issues are emitted inside this
				// loop, once per language that has a translation.
				String translation = getTranslation(project, featureValue, lang, object, resultAcceptor, parameters);
				if (StringUtils.isNullOrEmpty(translation))
				{
					notFilledLang.add(lang.getName());
				}
			}
	
			if (!notFilledLang.isEmpty())
			{
				addNoTranslationMessage(object, resultAcceptor, 
					featureValue.getContextKey().getValue(), featureValue.getContextKey().getFeatureKey(), featureValue.getContextKey().getFeatureSettings(), 
					notFilledLang);
			}
			
		}; 

		return addAction;
		
	}

	private EStructuralFeature getMessageFeature()
	{
		return BslPackage.Literals.STRING_LITERAL__LINES;
	}

	/**
	 * One issue per language, listing the source parameter values absent from that language's
	 * translation.
	 */
	private void addNoParamMessage(EObject object, ResultAcceptor resultAcceptor, TranslateLanguage language, Collection<String> params)
	{
		String message = MessageFormat.format(Messages.NstrLiteralValidator_NStr_translation_into_language_doesnt_contains_parameters,
			language.getName(), String.join(", ", params));  //$NON-NLS-1$
		resultAcceptor.addIssue(message, object, getMessageFeature());
	}
	
}
