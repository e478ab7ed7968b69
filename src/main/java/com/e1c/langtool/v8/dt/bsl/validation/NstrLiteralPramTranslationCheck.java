/*
 * Reports each replace parameter of an NStr literal that has no stored translation in some model
 * language. `check` needs a literal typed as both NStr and Replace-params, a resource file, and a
 * V8 project with a default language. The matching translating project must be translating and
 * have model languages. Parameter names come from the default-language text. For each parameter, a
 * context key is built from the literal's feature key and the stored translation is looked up per
 * language. One issue is added per parameter that lacks a translation in any language.
 * `resourceLookup`, `v8ProjectManager`, `projectManager`, `featureKeyProvider` and `getReader` are
 * inherited from `AbstractTranslationValidator`.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8Project;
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
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class NstrLiteralPramTranslationCheck
    extends AbstractTranslationValidator
{
    public static final String CHECK_ID = "nstr-param-translation"; //$NON-NLS-1$
    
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
        // The base class configuration is applied before this check's own title, severity and
        // object type.
        super.configureCheck(builder);
        
        builder.title(Messages.NstrLiteralPramTranslationCheck_title)
            .description(Messages.NstrLiteralPramTranslationCheck_description)
            .complexity(CheckComplexity.NORMAL)
            .severity(IssueSeverity.MAJOR)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.WARNING)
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
        
        // A literal without replace parameters has nothing for this check to look up.
        if (!typeComputer.containsAnyType(literal, "NStr") || !typeComputer.containsAnyType(literal, "Replace-params")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return;
        }
        
        IFile errorFile = resourceLookup.getPlatformResource(literal);
        IV8Project v8project = v8ProjectManager.getProject(literal);
        // The file is needed for the context key and the underlying project for the translation
        // reader, so missing either ends the check.
        if (errorFile == null || v8project == null || v8project.getDefaultLanguage() == null || v8project.getProject() == null)
        {
            return;
        }
        
        ITranslatingProject project = projectManager.getProject(v8project.getProject());
        // A project that is not translating, or has no model languages, has no stored translations
        // to compare against.
        if (!project.isTranslating() || project.getModelLanguages().isEmpty())
        {
            return;
        }

        List<TranslateLanguage> languages = project.getModelLanguages();
        Map<String, String> nstr = BslUtils.getNlsLocalStrings(literal);
        String value = nstr.get(v8project.getDefaultLanguage().getLanguageCode());
        // The default-language text is the source of the parameter names; an empty or absent
        // variant yields no parameters.
        if (StringUtils.isNullOrEmpty(value))
        {
            return;
        }
        
        Map<String, String> srcParams = Utils.getParamsMapFromNls(value);
        
        // The literal's own last key segment is dropped; each parameter key then ends in the
        // parameter name followed by "Param". For example, segments X, L become X, name, Param.
        FeatureKey featureKey = featureKeyProvider.getKey(literal).skipLast(1);

        for(Map.Entry<String, String> param: srcParams.entrySet())
        {
            String paramName = param.getKey();
            ContextTranslationKey contextKey = new ContextTranslationKeyImpl(errorFile, 
                featureKey.append(paramName).append("Param"), //$NON-NLS-1$
                BslFeatureSettings.Literals.STRING_LITERAL__PARAM, paramName);

            // A fresh set per parameter, so each parameter gets its own issue listing only its own
            // missing languages.
            Set<String> notFilledLang = Sets.newHashSet();
            for(TranslateLanguage lang : languages)
            {
                String translation = getReader(v8project.getProject()).getStoredTranslation(contextKey, lang);
                // An empty stored translation counts as missing, the same as null.
                if (StringUtils.isNullOrEmpty(translation))
                {
                    notFilledLang.add(lang.getName());
                }
            }
            
            if (!notFilledLang.isEmpty())
            {
                addParamNoTranslationMessage(literal, paramName, resultAcceptor, notFilledLang);
            }
        }
        
    }

    private EStructuralFeature getMessageFeature()
    {
        return BslPackage.Literals.STRING_LITERAL__LINES;
    }    

    /**
     * The language names are both joined into the message and passed as issue arguments; they come
     * from a HashSet, so their order is not fixed.
     */
    private void addParamNoTranslationMessage(EObject object, String paramName,
        ResultAcceptor resultAcceptor, Collection<String> langs)
    {
        String message = MessageFormat.format(Messages.NstrLiteralPramTranslationCheck_Replace_parameter__0__in_NStr_has_no_translation_into__1,
            paramName, String.join(", ", langs)); //$NON-NLS-1$
    
        Issue issue = new BslCheckIssue(message, getMessageFeature(), -1, langs.toArray(new String[0]));
        resultAcceptor.addIssue(issue);
    }
}
