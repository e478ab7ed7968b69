package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.emf.ecore.EObject;

/**
 * Computes the translations of computed values with the registered providers; a service of the
 * program that loads the plug-in.
 */
public interface IComputedNameTranslationService
{
    /** @return the translation of the first provider that supports the object, or null */
    String computeTranslatedString(EObject object, EFeatureSettings settings,
        IProjectTranslationProvider translationProvider, TranslateLanguage language);
}
