/*
 * Warns, in a check disabled by default, about dynamic feature accesses in modules whose names
 * lack a translation. check drops cancelled runs, accesses without a name and names matching the
 * exclude pattern, then hands the access to the inherited checkTranslation. Strings are collected
 * with the settings from getParameters. getTranslation special-cases the access name: if the
 * injected computer resolves the access to a non-empty source, the name itself is returned as its
 * translation, and otherwise the base lookup decides.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.mcore.Environmental;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Feature access translation check.
 * 
 */
public class DynamicFeatureAccessTranslationCheck
		extends AbstractTranslationValidator
{
    /**
     * Check ID.
     */
    public static final String CHECK_ID = "dynamic-feature-access-translation";
    /**
     * This key is used both when declaring the parameter and when reading it in check, so the two
     * stay in step.
     */
    private static final String EXCLUDE_NAME_PATTERN_PARAMETERN_NAME = "excludeFeatureNamePattern"; //$NON-NLS-1$

	/**
	 * Used only in getTranslation, to resolve what a dynamic access refers to.
	 */
	@Inject
	private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}

	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		builder.title(Messages.DynamicFeatureAccessTranslationCheck_title) //
				.description(Messages.DynamicFeatureAccessTranslationCheck_description) //
				.complexity(CheckComplexity.NORMAL) //
				.severity(IssueSeverity.MAJOR) //
				.extension(new ModuleTopObjectNameFilterExtension()) //
				.extension(new DefaultDisbledCheckExtension()) //
				.issueType(IssueType.WARNING) //
				.module() //
				.checkedObjectType(BslPackage.Literals.DYNAMIC_FEATURE_ACCESS) //
				.parameter(EXCLUDE_NAME_PATTERN_PARAMETERN_NAME, String.class, "", //$NON-NLS-1$
						Messages.DynamicFeatureAccessTranslationCheck_Exclude_feature_name_pattern);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
			IProgressMonitor monitor)
	{
		// Returns before any work once the run is cancelled.
		if (monitor.isCanceled())
		{
			return;
		}

		DynamicFeatureAccess featureAccess = (DynamicFeatureAccess) object;

		String excludeNamePattern = parameters.getString(EXCLUDE_NAME_PATTERN_PARAMETERN_NAME);
		// A null name is skipped before matching, since the matcher needs non-null input. Because
		// && binds tighter than ||, the pattern applies only when it is non-empty. It must match
		// the whole name: with Temp.*, TempValue is skipped but MyTemp is still checked. The
		// pattern is compiled on every call, and UNICODE_CHARACTER_CLASS lets classes like \w
		// match non-Latin letters.
		if (featureAccess.getName() == null || StringUtils.isNotEmpty(excludeNamePattern)
				&& Pattern.compile(excludeNamePattern, Pattern.UNICODE_CHARACTER_CLASS)
						.matcher(featureAccess.getName()).matches())
		{
			return;
		}

		checkTranslation(featureAccess, resultAcceptor, parameters, monitor);
	}

	@Override
	protected ICollectingParameters getParameters(IProject project, ICheckParameters parameters)
	{
		// Collects model, interface and computed strings with caching enabled. The project and
		// check parameters are not consulted here, so every project gets the same settings.
		return CollectingParameters.builder().collectModel().collectInterface().collectComputedStrings()
				.enableCache().build();
	}

	@Override
	protected String getTranslation(IProject project, FeatureValue featureValue, TranslateLanguage language,
			EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters)
	{
		// Use DynamicFeatureAccessComputer to resolve names in dynamic FeatureAccess resources.
		if (object instanceof DynamicFeatureAccess
				&& featureValue.getContextKey().getFeatureSettings() == BslFeatureSettings.Literals.FEATURE_ACCESS__NAME)
		{
			DynamicFeatureAccess featureAccess = (DynamicFeatureAccess) object;
			// The enclosing Environmental supplies the environments for resolution. One must
			// exist, because environments() is called on it directly.
			Environmental environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);
			List<FeatureEntry> features =
					dynamicFeatureAccessComputer.resolveObject(featureAccess, environmental.environments(), true);
			// When resolution finds features, the access's name is returned unchanged as its own
			// translation.
			if (!BslUtils.isEmptySource(features))
			{
				return featureAccess.getName();
			}
		}
		
		// Other features, and accesses that resolve to nothing, go through the base lookup.
		return super.getTranslation(project, featureValue, language, object, resultAcceptor,
				parameters);
	}

}
