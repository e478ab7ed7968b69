package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.common.Pair;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Translates the names of the objects of some classes; registered on the name providers
 * extension point. A provider is asked before those of the classes it names to go before, and,
 * among the others, by its order, the highest first.
 */
public interface INamedEObjectNameProviderDelegate
{
    /** @return the object's name and its translation, or null */
    Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider);

    /** @return the object's name */
    String getName(EObject object);

    Collection<EClass> getSupportEClass();

    default Collection<EClass> orderBeforeEClass()
    {
        return List.of();
    }

    default int order()
    {
        return 0;
    }
}
