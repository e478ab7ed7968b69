/*
 * Gives the source name of a named element and its translation, read from the session's storages
 * in the translated project's default language. getName supplies the name; getTranslatedName
 * builds a context key from the element's platform resource, its feature key for the name feature,
 * the name feature settings and that name. It answers only when a stored translation is found.
 */
package com.e1c.langtool.v8.dt.translator;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Translates the name of a named element with the translation stored under its feature key.
 */
public class NamedElementNameProvider
    implements INamedEObjectNameProviderDelegate
{
    /**
     * The fields are injected, so the provider must be created by the injector; one made with
     * plain new keeps them null.
     */
    @Inject
    private ITranslationFeatureKeyProvider featureKeyProvider;

    @Inject
    private IResourceLookup resourceLookup;

    @Override
    public Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider)
    {
        // Each step gives up on null: with no name no feature key is asked, with no key nothing is
        // looked up, and with no stored translation the result is null rather than a pair holding
        // null.
        String name = getName(object);
        FeatureKey key = name == null ? null
            : featureKeyProvider.getFeatureKey(object, McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
        String translation = key == null ? null
            : translationProvider.getStoredTranslation(new ContextTranslationKeyImpl(
                resourceLookup.getPlatformResource(object), key, McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME,
                name), translationProvider.getProject().getDefaultLanguage());
        return translation == null ? null : new Pair<>(name, translation);
    }

    @Override
    public String getName(EObject object)
    {
        return object instanceof NamedElement ? ((NamedElement)object).getName() : null;
    }

    @Override
    public Collection<EClass> getSupportEClass()
    {
        return List.of(McorePackage.Literals.NAMED_ELEMENT);
    }
}
