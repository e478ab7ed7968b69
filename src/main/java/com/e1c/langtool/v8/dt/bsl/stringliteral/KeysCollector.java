/*
 * Collects translatable keys from string literals typed Key, Keys, FQN or Area that carry none of
 * the skip types. collectContent tokenizes the literal into word keys and builds one feature value
 * per key under the literal's feature key. A value is marked computed when its key is an
 * internalized DB view term or a context-definition property. Each value gets localized strings
 * filled in and is handed to the context's add action only if it suits the collect model type.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefBslCacheProvider;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Key, Keys, FQN, Area
 *
 */
public class KeysCollector
    extends AbstractStringLiteralLinesCollector
{
    /**
     * A literal needs at least one of these types and none of SKIP_TYPES, so a literal typed both
     * Key and Full-name is left to the full-name handling.
     */
    public static final String[] SUPPORTED_TYPES = new String[] {
        "Key", "Keys", "FQN", "Area" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    };
    public static final String[] SKIP_TYPES = new String[] {
        "Standard", "Event", "Type", "Types", "Query", "Query-DCS", "Sort-Columns", "Full-name", "Method", "Query-param", "Replace-param", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
        "Query-part", "Package-Query", "Union-Query", "QL-Union", "QL-Union-all" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    };

    /**
     * Every character here separates tokens. For example, "Name, Code|Ref" yields Name, Code and
     * Ref.
     */
    public static final String KEYS_DELIM = " \t\n\r\f,|[].'\"(){}<>?!@=-;%/\\#&:№$^*"; //$NON-NLS-1$

    @Inject
    protected IStringLiteralTypeComputer typeComputer;
    @Inject
    private InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;
    @Inject
    private IV8ProjectManager v8ProjectManager;
    @Inject
    private BslPreferences bslPreferences;
    @Inject
    private ContextDefBslCacheProvider contextDefCacheProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        if (typeComputer.containsAnyType(types, SUPPORTED_TYPES)
            && !(typeComputer.containsAnyType(types, SKIP_TYPES)))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
    {
        // Nothing is collected unless model strings are requested, the literal maps to a workspace
        // file and it belongs to a V8 project.
        if (!context.getParameters()
            .isCollectModelStrings())
        {
            return;
        }

        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return;
        }

        IV8Project project = v8ProjectManager.getProject(literal);
        if (project == null)
        {
            return;
        }
        List<String> keysList = getKeys(literal, true);
        if (keysList.isEmpty())
        {
            return;
        }

        FeatureKey featureKey = context.getFeatureKeyProvider().getKey(literal);
        // The flag is true for an English script variant. The same value goes to the
        // internalized-term lookup and to the context-definition cache.
        boolean isTranslatedToRussian = project.getScriptVariant()
            .equals(ScriptVariant.ENGLISH);

        ContextDefCache contextDefCache = getContextDefCache(project, literal);
        Environmental environmental = EcoreUtil2.getContainerOfType(literal, Environmental.class);
        // Keys are checked only against environments both loaded by the project preferences and
        // declared by the literal's enclosing Environmental element.
        Environments actualEnvs =
            bslPreferences.getLoadEnvs(project.getProject())
                .intersect(environmental.environments());
        // Tokens are not deduplicated, so a key repeated in one literal is processed once per
        // occurrence.
        for (String key : keysList)
        {
            boolean isKeyComputed = isKeyComputed(literal, key, keysList, contextDefCache, actualEnvs, isTranslatedToRussian);
            FeatureValue modelValue =
                createFeatureValue(literal, featureKey, file, key, isKeyComputed);
            Map<String, String> nls = Maps.newHashMap();
            // The default language entry is added only when the context key has a non-empty value.
            // fillLocalStrings then fills in the requested languages.
            if (StringUtils.isNotEmpty(modelValue.getContextKey()
                .getValue()))
            {
                nls.put(context.getDefaultLanguageCode(), modelValue.getContextKey()
                    .getValue());
            }
            FeaturesCollectorUtil.fillLocalStrings(modelValue, nls, context.getParameters()
                .getLanguages());
            if (TranslationUtils.isValidValueForCollectModelType(modelValue.isComputedValue(),
                modelValue.isUnknown(), modelValue.isTag(),
                context.getParameters()
                    .getCollectModelType()))
            {
                context.getAddAction()
                    .accept(literal, modelValue);
            }
        }
    }

    /**
     * A key counts as computed if it has an internalized DB view term. Otherwise it counts as
     * computed if the context-definition cache resolves it to a property name within the given
     * environments, using the whole key list.
     */
    protected boolean isKeyComputed(StringLiteral literal, String key, List<String> keysList,
        ContextDefCache contextDefCache, Environments actualEnvs, boolean isTranslatedToRussian)
    {
        boolean isKeyComputed = false;
        String internalizedKey = internalizeDbViewTermsProvider.getInternalizeEnumValue(key, isTranslatedToRussian);
        if (StringUtils.isNotEmpty(internalizedKey))
        {
            isKeyComputed = true;
        }
        if (!isKeyComputed && StringUtils.isNotEmpty(contextDefCache.getPropertyName(key, actualEnvs, keysList)))
        {
            isKeyComputed = true;
        }
        return isKeyComputed;
    }

    protected ContextDefCache getContextDefCache(IV8Project project, EObject context)
    {
        boolean isTranslatedToRussian = project.getScriptVariant()
            .equals(ScriptVariant.ENGLISH);
        return contextDefCacheProvider.getContextDefCache(context, isTranslatedToRussian);
    }

    /**
     * Splits the literal text on KEYS_DELIM. Tokens that are not words are dropped, and with
     * checkValidKey tokens that are not keys are also dropped. An empty literal gives an empty
     * list.
     */
    protected List<String> getKeys(StringLiteral literal, boolean checkValidKey)
    {
        String literalContent = BslUtils.getString(literal);
        StringTokenizer tokenizer = new StringTokenizer(literalContent, KEYS_DELIM);
        if (!tokenizer.hasMoreTokens())
        {
            return Collections.emptyList();
        }

        List<String> keysList = new ArrayList<>();
        while (tokenizer.hasMoreTokens())
        {
            String key = tokenizer.nextToken();
            if ((StringUtils.isNotWord(key)) || (checkValidKey && !KeyTypeComputer.isKey(key)))
            {
                continue;
            }
            keysList.add(key);
        }

        return keysList;
    }

    protected FeatureValue createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey, IFile file,
        String key, boolean isKeyComputed)
    {
        // For a literal key ending in some element X and the key Name, X is replaced by Name
        // followed by "Key". This is the same shape FullNameContentProcessor uses to read stored
        // key translations.
        FeatureKey featureKey = literalFeatureKey.skipLast(1)
            .append(key)
            .append("Key"); //$NON-NLS-1$
        return new PersistableFeatureValue(file, featureKey,
            BslFeatureSettings.Literals.STRING_LITERAL__KEY, key, isKeyComputed);
    }

    @Override
    protected boolean isLinesComputedByDefault()
    {
        return true;
    }
}
