/*
 * Gives the current and the translated name of method parameter model objects, building on the
 * dually named element name provider it extends. getTranslatedName handles only Parameter
 * instances and returns null for any other object. The translation is computed inside a Provider
 * that is handed to the ModelNameTranslationCache together with the parameter's URI. When the
 * project's default language has not been changed, that provider reuses the base class result.
 * Otherwise it builds a context key from the file of the parameter's parent object and the name
 * feature key, asks the translation provider, and falls back to the base class result when the
 * answer is null.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Parameter;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.DuallyNamedElementNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Имена параметров методов.
 *
 */
public class ParameterNameProvider
    extends DuallyNamedElementNameProvider
{

    /**
     * Supplies the feature key used in the context key for the parameter's name.
     */
    private final ITranslationFeatureKeyProvider translationKeyProvider;
    /**
     * Maps the parent object's URI to the workspace file that goes into the context key.
     */
    private final IResourceLookup resourceLookup;
    /**
     * Derives the parent object's URI from the parameter's URI.
     */
    private final INamingService namingService;

    @Inject
    public ParameterNameProvider(IV8ProjectManager v8ProjectManager,
        ITranslationFeatureKeyProvider translationKeyProvider, IResourceLookup resourceLookup,
        INamingService namingService)
    {
        super(v8ProjectManager);

        this.translationKeyProvider = translationKeyProvider;
        this.resourceLookup = resourceLookup;
        this.namingService = namingService;
    }

    @Override
    public Collection<EClass> getSupportEClass()
    {
        // The only class this provider declares as supported.
        return List.of(McorePackage.Literals.PARAMETER);
    }

    @Override
    public Collection<EClass> orderBeforeEClass()
    {
        return List.of(McorePackage.Literals.DUALLY_NAMED_ELEMENT);
    }

    @Override
    public @Nullable Pair<String, String> getTranslatedName(
        @Nullable EObject object,
        @NonNull IProjectTranslationProvider translationProvider)
    {
        if (object instanceof Parameter)
        {
            // The object URI is both the cache key and the starting point for finding the parent
            // object.
            URI objectUri = EcoreUtil.getURI(object);
            URI parentObjectUri = namingService.getParentObjectUri(objectUri);
            // The untranslated name is read outside the Provider, so it becomes the pair's key
            // whatever the cache returns.
            String name = getName(object);
            Provider<String> provider = () ->
            {
                // If the default language is unchanged, no stored translation is looked up: the
                // base provider's value is returned as is, and it may be null.
                if (!translationProvider.getProject().isChangeDefaultLanguage())
                {
                    return getReplaceText((DuallyNamedElement)object, translationProvider);
                }
                TranslateLanguage language =
                    translationProvider.getProject().getDefaultLanguage();
                // The file is looked up from the parent object's URI, not the parameter's own, so
                // the context key names the file of the owning object.
                IFile file = resourceLookup.getPlatformResource(parentObjectUri);
                FeatureKey featureKey = translationKeyProvider.getFeatureKey(object,
                    McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
                ContextTranslationKey contextKey = new ContextTranslationKeyImpl(file, featureKey,
                    McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, name);
                // When the translation provider returns null for this key and language, the base
                // provider's value is used instead.
                return Optional
                    .ofNullable(
                        translationProvider.getTranslation(object, contextKey, language))
                    .orElse(getReplaceText((DuallyNamedElement)object, translationProvider));
            };
            ModelNameTranslationCache cache =
                translationProvider.getCache(ModelNameTranslationCache.class);
            String translation = cache.getTranslation(objectUri, provider);
            // The value may be null when neither the stored translation nor the base provider
            // gives a name.
            return new Pair<>(name, translation);
        }
        return null;
    }

    /**
     * Takes the value half of the base class pair and returns null when the base class has no
     * pair. Used both when the language is unchanged and as the fallback.
     */
    private String getReplaceText(DuallyNamedElement object,
        IProjectTranslationProvider translationProvider)
    {
        Pair<String, String> translation = super.getTranslatedName(object, translationProvider);
        if (translation != null)
        {
            return translation.getValue();
        }
        return null;
    }

}
