package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.ITranslateProject;

import org.eclipse.emf.ecore.EObject;

/**
 * A key computer that computes the keys of values as they are in a translated project, whose
 * names are translated.
 */
public interface IFeatureKeyConverterExtension
{
    /** @return the key of the object in the project, whose value is the translation */
    FeatureKey getConvertedFeatureKey(EObject object, String translation, ITranslateProject project);
}
