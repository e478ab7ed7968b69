/*
 * Translates the names of BSL methods, memoizing results by method URI in the project's
 * ModelNameTranslationCache. The replacement text is found by trying three sources in turn. First
 * comes the cached translation of the method with the same name, ignoring case, in the module's
 * context def from ModuleContextDefProvider. Next comes the standard event name translation
 * provider, for methods it supports. Last comes the generic named-element lookup. The first
 * non-empty result wins and is also stored under the context-def method's URI. If every source
 * fails, the original name is used.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.StandardEventNameTranslationProvider;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.e1c.langtool.v8.dt.translator.NamedElementNameProvider;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class MethodNameProvider
    extends NamedElementNameProvider
{

    @Inject
    private StandardEventNameTranslationProvider standardEventNameTranslationProvider;
    @Inject
    private ModuleContextDefProvider moduleContextDefProvider;

    @Override
    public Collection<EClass> getSupportEClass()
    {
        return List.of(BslPackage.Literals.METHOD);
    }

    @Override
    public Collection<EClass> orderBeforeEClass()
    {
        return List.of(McorePackage.Literals.NAMED_ELEMENT);
    }

    @Override
    public int order()
    {
        return 1000;
    }

    @Override
    public Pair<String, String> getTranslatedName(EObject object,
        IProjectTranslationProvider translationProvider)
    {
        if ((object instanceof Method))
        {
            Method method = (Method)object;
            String name = method.getName();
            // The supplier replaces a null or empty result with the method's own name, so a
            // translation is always available.
            Provider<String> supplier = () -> {
                String replace = getReplaceText(method, translationProvider);
                if (StringUtils.isNullOrEmpty(replace))
                {
                    replace = name;
                }
                return replace;
            };

            ModelNameTranslationCache cache =
                translationProvider
                    .getCache(ModelNameTranslationCache.class);
            URI uri = EcoreUtil.getURI(method);
            // The cache is keyed by the source method's URI and receives the supplier that
            // computes the translation.
            String translation = cache.getTranslation(uri, supplier);

            // The pair holds the original name first and the translation second.
            return new Pair<String, String>(name, translation);
        }
        return null;
    }

    private String getReplaceText(Method method,
        IProjectTranslationProvider translationProvider)
    {
        String name = method.getName();
        // The first context-def method whose name matches ignoring case is taken; for example, the
        // module method oncreate matches OnCreate.
        Optional<com._1c.g5.v8.dt.mcore.Method> find =
            moduleContextDefProvider.getContextDef(method).allMethods().stream()
                .filter(m -> m.getName().equalsIgnoreCase(name)).findFirst();

        String result = null;
        if (find.isPresent())
        {
            ModelNameTranslationCache cache =
                translationProvider
                    .getCache(ModelNameTranslationCache.class);
            URI uri = EcoreUtil.getURI(find.get());
            // A translation already cached for the context-def method ends the search at once.
            result = cache.getTranslation(uri);
            if (StringUtils.isNotEmpty(result))
            {
                return result;
            }

        }

        if (standardEventNameTranslationProvider.isSupported(method))
        {
            // The standard event name is computed for the project's default language.
            TranslateLanguage lang = translationProvider.getProject().getDefaultLanguage();
            result = standardEventNameTranslationProvider.computeTranslatedString(method,
                McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, translationProvider, lang);
        }

        if (StringUtils.isNullOrEmpty(result))
        {
            // The generic named-element lookup is the last resort, and its translated value is
            // used.
            Pair<String, String> names = super.getTranslatedName(method, translationProvider);
            if (names != null)
            {
                result = names.getValue();
            }
        }
        
        // The result is stored under the context-def method's URI, so a later call for the same
        // name in the same module returns early at the cached lookup above.
        if (find.isPresent() && StringUtils.isNotEmpty(result))
        {
            ModelNameTranslationCache cache =
                translationProvider
                    .getCache(ModelNameTranslationCache.class);
            URI uri = EcoreUtil.getURI(find.get());
            cache.putTranslation(uri, result);
        }
        return result;
    }

}
