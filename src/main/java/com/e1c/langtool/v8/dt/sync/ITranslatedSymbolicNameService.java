package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The names of metadata objects and types in a translated project; a service of the program that
 * loads the plug-in.
 */
public interface ITranslatedSymbolicNameService
{
    /**
     * @param object a metadata object, a view of one or a type
     * @param context the object that names it
     * @param feature the feature of the context that names it, or null
     * @return the object's name in the translated project, or null
     */
    String generateSymbolicName(EObject object, EObject context, EStructuralFeature feature,
        IProjectTranslationProvider translationProvider);
}
