package com.e1c.langtool.v8.dt.collector;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.ModelValueProviderExtension;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * Collects the values of the EMF features of an object that its settings name, and fills the
 * strings of values by language.
 */
public final class FeaturesCollectorUtil
{
    private FeaturesCollectorUtil()
    {
    }

    /**
     * Hands a value to the context's action for each setting of the object (model, interface or
     * both, as the parameters ask) whose value is not empty and is collected in the parameters'
     * mode.
     */
    public static <T extends EObject> void collectFeatures(T object, CollectingContext context,
        IProgressMonitor monitor)
    {
        ICollectingParameters parameters = context.getParameters();
        List<EFeatureSettings> settings = parameters.isCollectModelStrings() && parameters.isCollectInterfaceStrings()
            ? context.getSettingsService().allSettingsByObject(object)
            : parameters.isCollectModelStrings() ? context.getSettingsService().getModelSettings(object)
                : context.getSettingsService().getInterfaceSettings(object);
        for (EFeatureSettings featureSettings : settings)
        {
            if (monitor.isCanceled())
                return;
            String value = featureSettings.isModel() && featureSettings instanceof ModelValueProviderExtension
                ? ((ModelValueProviderExtension)featureSettings).getValue(object)
                : getLocalStrings(object, featureSettings, context.getDefaultLanguageCode())
                    .get(context.getDefaultLanguageCode());
            if (StringUtils.isBlank(value) && !parameters.isCollectEmptyValue())
                continue;
            boolean computed = context.getComputedNameService().isComputedString(object, featureSettings);
            FeatureKey key = context.getFeatureKeyProvider().getFeatureKey(object, featureSettings);
            if (key == null || !TranslationUtils.isValidValueForCollectModelType(computed, false, false,
                parameters.getCollectModelType()))
                continue;
            FeatureValue featureValue =
                new PersistableFeatureValue(context.getResourceFile(), key, featureSettings, value, computed);
            fillLocalStrings(featureValue, Map.of(context.getDefaultLanguageCode(), value), parameters.getLanguages());
            context.getAddAction().accept(object, featureValue);
        }
    }

    /**
     * @return the object's value of the setting's feature by language: code's source text is the
     *     default language's
     */
    public static Map<String, String> getLocalStrings(EObject object, EFeatureSettings settings,
        String defaultLanguageCode)
    {
        Map<String, String> strings = new HashMap<>();
        Object value = object.eClass().getEAllStructuralFeatures().contains(settings.getEFeature())
            ? object.eGet(settings.getEFeature()) : null;
        if (value instanceof Collection)
            value = String.join("\n", ((Collection<?>)value).stream().map(String::valueOf).toList()); //$NON-NLS-1$
        if (value != null)
            strings.put(defaultLanguageCode, value.toString());
        return strings;
    }

    /** Puts the strings of the languages (all when none is given) into the target. */
    public static void fillLocalStrings(Map<String, String> target, Map<String, String> strings,
        Collection<String> languages)
    {
        strings.forEach((code, text) -> {
            if (languages == null || languages.isEmpty() || languages.contains(code))
                target.put(code, text);
        });
    }

    public static void fillLocalStrings(FeatureValue value, Map<String, String> strings, Collection<String> languages)
    {
        fillLocalStrings(value.getLocalStrings(), strings, languages);
    }

    /** @return the code of the default language of the object's project, or null */
    public static String getDefaultLanguageCode(EObject object, IV8ProjectManager projectManager)
    {
        IV8Project project = projectManager.getProject(object);
        return project == null || project.getDefaultLanguage() == null ? null
            : project.getDefaultLanguage().getLanguageCode();
    }
}
