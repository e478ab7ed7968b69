package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.common.Pair;

import org.eclipse.emf.ecore.EObject;

/**
 * The translated names of model objects, given by the registered name providers; a service of
 * the program that loads the plug-in.
 */
public interface INamedEObjectNameProvider
{
    /** @return the object's name and its translation, or null when no provider translates it */
    Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider);
}
