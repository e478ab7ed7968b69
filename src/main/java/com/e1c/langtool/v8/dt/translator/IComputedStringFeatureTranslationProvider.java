package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.emf.collector.IComputedStringFeatureProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.emf.ecore.EObject;

/**
 * Computes the translation of a value that is computed from other values; registered on the
 * computed strings extension point.
 */
public interface IComputedStringFeatureTranslationProvider
    extends IComputedStringFeatureProvider
{
    /** @return the translation, or null when it can't be computed */
    String computeTranslatedString(EObject object, EFeatureSettings settings,
        IProjectTranslationProvider translationProvider, TranslateLanguage language);
}
