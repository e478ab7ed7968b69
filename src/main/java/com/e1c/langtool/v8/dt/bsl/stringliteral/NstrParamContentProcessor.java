/*
 * Handles NStr literals tagged Replace-params. The parent's translation flow runs unchanged, and
 * formatNstrContent is overridden to translate the parameters embedded in the source text before
 * the entries are joined. When the project changes its default language, each parameter is looked
 * up under its own context key. If that fails and the script variant is changing, an internalized
 * enum value is tried instead. Parameter fragments are then replaced in every language entry, and
 * with the persistent key-mapping cache on, each parameter's translation is also recorded with the
 * converter manager.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class NstrParamContentProcessor extends NstrContentProcessor
{
    @Inject
    private InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;
    /**
     * Injected separately here because the parent's fields of the same types are private.
     */
    @Inject
    private TranslationPreferences preferences;
    @Inject
    private IConverterService converterService;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        if (typeComputer.containsAnyType(types, new String[] { "NStr" }) && typeComputer.containsAnyType(types, //$NON-NLS-1$
            new String[] { "Replace-params" })) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }

    @Override
    protected String formatNstrContent(Map<String, String> nstrContent, StringLiteral literal, String sourceString,
        ContextTranslationKey contextKey, IProjectTranslationProvider translationProvider,
        TranslateLanguage defaultLanguage)
    {
        // Parameters are rewritten only when the default language changes. Otherwise the entries
        // are joined exactly as in the parent.
        if (isChangeDefaultLanguage(translationProvider))
        {
            // Each parameter maps to a source fragment that contains it. The fragment, not the
            // bare parameter, is what gets replaced in the entries.
            Map<String, String> params = Utils.getParamsMapFromNls(sourceString);
            if (!params.isEmpty())
            {
                // Dropping two trailing segments from the literal's feature key gives the prefix
                // to which the parameter text and "Param" are appended.
                FeatureKey featureKeyPreffix = contextKey.getFeatureKey().skipLast(2);
                Map<String, String> paramTranslations = Maps.newHashMap();
                String fullPath = contextKey.getFullPath();
                // This is computed once, outside the loop, and passed as the Russian flag to the
                // enum lookup.
                boolean isRussian = getScriptVariant(translationProvider).equals(ScriptVariant.RUSSIAN);
                IProject project = translationProvider.getProject().getSourceProject().getProject();
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    String param = entry.getKey();
                    if (StringUtils.isNullOrEmpty(param))
                    {
                        continue;
                    }
                    ContextTranslationKey paramContextKey =
                        new ContextTranslationKeyImpl(fullPath, featureKeyPreffix.append(param).append("Param"), //$NON-NLS-1$
                            BslFeatureSettings.Literals.STRING_LITERAL__PARAM, param);
                    // Parameters are looked up in the target default language, not per interface
                    // language, so one replacement text serves every entry.
                    String translation = translationProvider.getTranslation(literal, paramContextKey, defaultLanguage);
                    if (StringUtils.isNotEmpty(translation))
                    {
                        // The fragment is rebuilt with the parameter swapped for its translation.
                        // Example: fragment "[Customer]", parameter "Customer" and translation
                        // "Client" give "[Client]".
                        paramTranslations.put(param, entry.getValue().replace(entry.getKey(), translation));
                    }
                    else if (isChangeScriptVariant(translationProvider))
                    {
                        // This is reached only when no stored translation exists and the script
                        // variant is changing.
                        translation = internalizeDbViewTermsProvider.getInternalizeEnumValue(param, isRussian);
                        if (StringUtils.isNotEmpty(translation))
                        {
                            paramTranslations.put(param, entry.getValue().replace(entry.getKey(), translation));
                        }
                    }
                    // When the cache is enabled and the manager's language equals the default
                    // language, the parameter and its translation are recorded under the file's
                    // project-relative path. This mirrors what the parent records for the whole
                    // literal.
                    if (preferences.getTranslationProperties(project).isEnablePersistentKeyMappingCache())
                    {
                        IConverterManager manager = converterService.getManager(project);
                        TranslateLanguage language = manager.getLanguage();
                        if (language.getLanguageCode().equals(defaultLanguage.getLanguageCode()))
                        {
                            IPath path = new Path(EcoreUtil.getURI(literal).trimFragment().toPlatformString(true));
                            manager.updateStringLiteralParams(path.makeRelativeTo(project.getFullPath()), param, translation);
                        }
                    }
                }
                // In every language entry, each source fragment is replaced by its translated
                // form. Parameters without a translation are left as they are.
                for (Map.Entry<String, String> entry : nstrContent.entrySet())
                {
                    String nstrTranslation = entry.getValue();
                    for (Map.Entry<String, String> translationEntry : paramTranslations.entrySet())
                    {
                        String source = params.get(translationEntry.getKey());
                        nstrTranslation = nstrTranslation.replace(source, translationEntry.getValue());
                    }
                    entry.setValue(nstrTranslation);
                }
            }
        }
        // The rewritten map is then joined by the parent's formatter.
        return super.formatNstrContent(nstrContent, literal, sourceString, contextKey, translationProvider,
            defaultLanguage);
    }

    private ScriptVariant getScriptVariant(IProjectTranslationProvider translationProvider)
    {
        return translationProvider.getProject().getScriptVariant();
    }

    private boolean isChangeDefaultLanguage(IProjectTranslationProvider translationProvider)
    {
        return translationProvider.getProject().isChangeDefaultLanguage();
    }

    private boolean isChangeScriptVariant(IProjectTranslationProvider translationProvider)
    {
        return translationProvider.getProject().isChangeScriptVariant();
    }
}
