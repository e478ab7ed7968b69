/*
 * Configures a module check, disabled by default, that runs on each dynamic feature access as a
 * major warning. The checking itself is inherited from the abstract ambiguity validator, and this
 * class supplies it with the check ID, settings, message feature and message template.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Validator to check the ambiguity when accessing features dynamically.
 * 
 */
public class DynamicFeatureAccessTranslationAmbiguityValidator
		extends AbstractDynamicFeatureAccessTranslationAmbiguityValidator
{
    /**
     * Check ID.
     */
    public static final String CHECK_ID = "dynamic-feature-access-translation-ambiguity";

	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}

	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		// Both parameter keys are written as literals here, so renaming one changes the key its
		// value is stored under. The skip-types parameter defaults to
		// DEFAULT_TYPES_SKIP_PROPERTIES joined with ", ", and the exclude pattern defaults to
		// empty.
		builder.title(Messages.DynamicFeatureAccessTranslationAmbiguityValidator_title)
				.description(Messages.DynamicFeatureAccessTranslationAmbiguityValidator_description)
				.complexity(CheckComplexity.NORMAL).severity(IssueSeverity.MAJOR)
				.extension(new ModuleTopObjectNameFilterExtension()).extension(new DefaultDisbledCheckExtension())
				.issueType(IssueType.WARNING).module().checkedObjectType(BslPackage.Literals.DYNAMIC_FEATURE_ACCESS)
				.parameter("excludeFeatureNamePattern", String.class, "", //$NON-NLS-1$ //$NON-NLS-2$
						Messages.DynamicFeatureAccessTranslationAmbiguityValidator_Exclude_feature_name_pattern)
				.parameter("typesToSkipProperties", String.class, //$NON-NLS-1$
						String.join(", ", DEFAULT_TYPES_SKIP_PROPERTIES), //$NON-NLS-1$
						Messages.DynamicFeatureAccessTranslationAmbiguityValidator_Types_to_skip_check_all_their_properties);
	}

	@Override
	protected EStructuralFeature getMessageFeature()
	{
		// Points the reported issue at the access's name feature rather than at the whole access
		// node.
		return BslPackage.Literals.FEATURE_ACCESS__NAME;
	}

	@Override
	protected String getMessageTemplate()
	{
		return Messages.DynamicFeatureAccessAmbiguityValidator_Ambiguous_feature_translations;
	}

}
