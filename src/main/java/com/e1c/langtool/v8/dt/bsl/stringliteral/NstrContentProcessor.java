/*
 * Rewrites the content of an NStr string literal so that it holds a localized string for every
 * interface language of the target project. process parses the literal into a map from language
 * code to text and drops codes the project does not declare. It then fills each interface language
 * with a translation, falling back to the source-language text, and joins the map back into lines
 * through formatNstrContent. getTranslation and formatNstrContent are protected hooks that
 * subclasses override to post-process translations or rewrite parameters. When the persistent
 * key-mapping cache is enabled, process also records the converted feature key for the literal's
 * file.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.util.CancelIndicator;

public class NstrContentProcessor implements TypedStringLiteralContentProcessor
{
    /**
     * Protected so that subclasses can reuse it in their own isSupport checks.
     */
    @Inject
    protected IStringLiteralTypeComputer typeComputer;

    @Inject
    private ITranslationFeatureKeyProvider translationKeyProvider;

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private TranslationPreferences preferences;

    @Inject
    private IConverterService converterService;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // Accepts plain NStr literals only. Literals also tagged Nstr-format or Replace-params are
        // rejected here, and the isSupport checks of NstrFormatContentProcessor and
        // NstrParamContentProcessor require exactly those tags.
        if (typeComputer.containsAnyType(types, new String[] { "NStr" }) && !typeComputer.containsAnyType(types, //$NON-NLS-1$
            new String[] { "Nstr-format", "Replace-params" })) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return true;
        }
        return false;
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider, TranslateLanguage defaultLanguage, CancelIndicator monitor)
    {
        // The current lines are the result of every early exit, so the literal stays as written
        // when translation cannot proceed.
        List<String> lines = literal.lines(false);
        // With no interface languages there is nothing to add.
        if (getInterfaceLanguages(translationProvider).isEmpty())
        {
            return lines;
        }
        // Holds the codes of all languages declared in the project, without null or empty ones. It
        // is used below to filter the literal's existing entries.
        List<String> languageCodes = getLanguageCodes(translationProvider);
        ITranslatingProject sourceProject = translationProvider.getProject().getSourceProject();
        String sourceLanguageCode = sourceProject.getDefaultLanguage().getLanguageCode();
        Map<String, String> localStringsMap = BslUtils.getNlsLocalStrings(literal);
        // The source-language entry is the text to translate. If it is missing, or nothing was
        // parsed, the literal is kept unchanged.
        if (localStringsMap.isEmpty() || !localStringsMap.containsKey(sourceLanguageCode))
        {
            return lines;
        }

        String sourceString = localStringsMap.get(sourceLanguageCode);
        // The keys are copied to an array first so that entries can be removed without iterating
        // the map's live key set. Example: with project languages ru and en, a literal holding ru,
        // en and de loses its de entry.
        String[] sourceLanguageCodes = localStringsMap.keySet().toArray(new String[0]);
        for (int i = 0; i < sourceLanguageCodes.length; i++)
        {
            String languageCode = sourceLanguageCodes[i];
            if (!languageCodes.contains(languageCode))
            {
                localStringsMap.remove(languageCode);
            }
        }

        // The context key ties the translation lookup to this file, the literal's feature key and
        // the NStr lines feature, with the source text as its value.
        IFile file = resourceLookup.getPlatformResource(literal);
        FeatureKey featureKey =
            translationKeyProvider.getFeatureKey(literal, BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES);
        ContextTranslationKey contextKey = new ContextTranslationKeyImpl(file, featureKey,
            BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, sourceString);
        // Each interface language gets an entry, either overwritten or added. Its text comes from
        // getTranslation, which subclasses can change.
        for (TranslateLanguage language : translationProvider.getProject().getInterfaceLanguages())
        {
            String translation = getTranslation(literal, sourceString, contextKey, translationProvider, language);
            // Carriage returns are stripped so that the final split on newline yields lines with
            // no trailing carriage return.
            localStringsMap.put(language.getLanguageCode(), translation.replace("\r", ""));
        }
        // defaultLanguage is passed as the language argument. The base formatter does not read it,
        // but NstrParamContentProcessor uses it to look up parameter translations.
        String newString =
            formatNstrContent(localStringsMap, literal, sourceString, contextKey, translationProvider, defaultLanguage);
        
        IProject project =  sourceProject.getProject();
        // The mapping is stored only when the cache is enabled and the converter manager works in
        // the same language as the default language. It maps the original feature key to the key
        // computed from the default-language text.
        if (preferences.getTranslationProperties(project).isEnablePersistentKeyMappingCache())
        {
            IConverterManager manager = converterService.getManager(project);
            TranslateLanguage language = manager.getLanguage();
            if (language.getLanguageCode().equals(defaultLanguage.getLanguageCode()))
            {
                FeatureKey convertedFeatureKey = translationKeyProvider.getConvertedFeatureKey(literal, 
                    BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, localStringsMap.get(defaultLanguage.getLanguageCode()), translationProvider.getProject());
                // The literal's resource URI without its fragment becomes a platform path. Making
                // that path relative to the project's full path gives the location under which the
                // manager stores the mapping.
                IPath path = new Path(EcoreUtil.getURI(literal).trimFragment().toPlatformString(true));
                manager.updateConvertedValues(path.makeRelativeTo(project.getFullPath()), featureKey, convertedFeatureKey);
            }
        }
        // The limit -1 keeps trailing empty strings, so a final newline still produces an empty
        // last line.
        return Arrays.asList(newString.split("\n", -1)); //$NON-NLS-1$
    }

    /**
     * Joins the entries in the map's iteration order, each formatted by BslUtils.formatNStrEntry.
     * A ';' follows every entry except the last, and a newline separates entries. Example: entries
     * ru and en give "ru-entry;" then a newline then "en-entry". An empty map gives an empty
     * string. Subclasses rewrite the map and then call this method.
     */
    protected String formatNstrContent(Map<String, String> nstrContent, StringLiteral literal, String sourceString,
        ContextTranslationKey contextKey, IProjectTranslationProvider translationProvider,
        TranslateLanguage language)
    {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = nstrContent.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String template = BslUtils.formatNStrEntry(entry.getKey(), entry.getValue());
            if (sb.length() > 0)
            {
                sb.append("\n"); //$NON-NLS-1$
            }
            sb.append(template);
            if (iterator.hasNext())
            {
                sb.append(";"); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }

    /**
     * Asks the provider for this language's translation. A null or empty result falls back to the
     * source text, so the language still gets an entry.
     */
    protected String getTranslation(StringLiteral literal, String sourceString, ContextTranslationKey contextKey,
        IProjectTranslationProvider translationProvider, TranslateLanguage language)
    {
        String translation = translationProvider.getTranslation(literal, contextKey, language);
        if (StringUtils.isNullOrEmpty(translation))
        {
            translation = sourceString;
        }
        return translation;
    }

    /**
     * Used only by the early-exit check in process. The loop in process reads the project's
     * interface languages directly.
     */
    protected List<TranslateLanguage> getInterfaceLanguages(IProjectTranslationProvider translationProvider)
    {
        return translationProvider.getProject().getInterfaceLanguages();
    }

    /**
     * Skips languages with a null or empty code, so the list holds only codes that can match keys
     * of the NStr map.
     */
    private List<String> getLanguageCodes(IProjectTranslationProvider translationProvider)
    {
        List<String> languageCodes = Lists.newArrayList();
        for (Language language : translationProvider.getProject().getLanguages())
        {
            String languageCode = language.getLanguageCode();
            if (StringUtils.isNullOrEmpty(languageCode))
            {
                continue;
            }
            languageCodes.add(language.getLanguageCode());
        }
        return languageCodes;
    }
}
