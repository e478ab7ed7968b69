/*
 * Defines a module check on dynamic feature access expressions that reports ambiguous translations
 * of the accessed name. Candidate translations come from a comma-separated key=translation
 * dictionary entered as a check parameter. The check is registered with a disabled-by-default
 * extension and a module top-object name filter, and it declares three string parameters. The
 * overridden hooks supply the check id, the name feature that issues attach to, the message
 * template and the translations for one access. Validation runs for any non-null project.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EStructuralFeature;

public class PrunedDynamicFeatureAccessTranslationAmbiguityValidator
    extends AbstractDynamicFeatureAccessTranslationAmbiguityValidator
{
    public static final String CHECK_ID = "pruned-dynamic-feature-access-translation-ambiguity"; //$NON-NLS-1$

    /**
     * This key must match in two places: the parameter declaration in configureCheck and the
     * lookup in collectDictionaryTranslations.
     */
    private static final String DICTIONARY_PARAMETER_NAME = "dictionary";

    @Override
    public String getCheckId()
    {
        return CHECK_ID;
    }

    @Override
    protected void configureCheck(CheckConfigurer builder)
    {
        // typesToSkipProperties defaults to the inherited DEFAULT_TYPES_SKIP_PROPERTIES joined
        // with ", ". The dictionary and the exclude pattern default to empty, so until a
        // dictionary is entered no translations are found.
        builder.title(Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Title)
            .description(Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Description)
            .complexity(CheckComplexity.NORMAL)
            .severity(IssueSeverity.MAJOR)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.WARNING)
            .module()
            .checkedObjectType(BslPackage.Literals.DYNAMIC_FEATURE_ACCESS)
            .parameter("excludeFeatureNamePattern", //$NON-NLS-1$
                String.class,
                "",
                Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Exclude_feature_name_pattern)
            .parameter("typesToSkipProperties", //$NON-NLS-1$
                String.class,
                String.join(", ", //$NON-NLS-1$
                    DEFAULT_TYPES_SKIP_PROPERTIES),
                Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Types_to_skip_check_all_their_properties)
            .parameter(DICTIONARY_PARAMETER_NAME,
                String.class,
                "",
                Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Dictionary);
    }

    @Override
    protected boolean needValidation(IProject project)
    {
        // Every existing project is validated; only a null project is skipped.
        if (project != null)
        {
            return true;
        }

        return false;
    }

    @Override
    protected EStructuralFeature getMessageFeature()
    {
        return BslPackage.Literals.FEATURE_ACCESS__NAME;
    }

    @Override
    protected String getMessageTemplate()
    {
        return Messages.PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Ambiguous_feature_translations__0__1;
    }

    @Override
    protected Set<String> collectDictionaryTranslations(ITranslatingProject project,
                                                        DynamicFeatureAccess featureAccess,
                                                        ICheckParameters parameters,
                                                        IProgressMonitor monitor)
    {
        String dictionary = parameters.getString(DICTIONARY_PARAMETER_NAME);
        // A blank dictionary short-circuits to an empty set before any parsing.
        if (StringUtils.isBlank(dictionary))
        {
            return Collections.emptySet();
        }

        String featureAccessName = featureAccess.getName();
        // Because this TreeSet is case-insensitive, translations that differ only in letter case
        // collapse into one entry, and the result is sorted.
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // All spaces are stripped before splitting, so "a = b, c=d" parses like "a=b,c=d". Spaces
        // inside a translation are removed too.
        dictionary = dictionary.replace(" ", "");
        String[] keyTranslationPairs = dictionary.split(",");
        for (String keyTranslation : keyTranslationPairs)
        {
            String[] keyTranslationSplitted = keyTranslation.split("=");
            // Entries without exactly two pieces are ignored, for example "a" or "a=b=c".
            // String.split drops trailing empty strings, so "a=" yields one piece and is skipped
            // here.
            if (keyTranslationSplitted.length != 2)
            {
                continue;
            }
            String key = keyTranslationSplitted[0];
            String translation = keyTranslationSplitted[1];
            if (StringUtils.isBlank(key) || StringUtils.isBlank(translation))
            {
                continue;
            }

            // Key matching is case-sensitive, unlike the result set. With the dictionary
            // "Item=Elem,Item=Unit" and the name Item, both translations are returned.
            if (key.equals(featureAccessName))
            {
                result.add(translation);
            }
        }

        return result;
    }
}
