package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * The feature keys of objects, computed by the registered key computers; a service of the
 * program that loads the plug-in.
 */
public interface ITranslationFeatureKeyProvider
{
    /** @return the key of the object, or null when no key computer gives one */
    FeatureKey getKey(EObject object);

    /** @return the key of the object's value of the setting, or null */
    FeatureKey getFeatureKey(EObject object, FeatureSettings settings);

    /**
     * @return the key of the object's value of the setting in the translated project, whose value
     *     is the translation, or null
     */
    FeatureKey getConvertedFeatureKey(EObject object, FeatureSettings settings, String translation,
        ITranslateProject project);
}
