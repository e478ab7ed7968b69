package com.e1c.langtool.v8.dt.translator;

import java.util.Collection;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Resolves the object that a feature's value of a model object holds, such as the query of a
 * string literal, so that the references to objects inside it can be followed.
 */
public interface V8ObjectIdObjectResolver
{
    /** @return the classes of the objects whose values it resolves */
    Collection<EClass> getSourceObjects();

    /** @return the class of the objects it resolves to */
    EClass getTargetObject();

    /** @return the object that the feature's value of the parent holds, or null */
    Object resolveObject(EObject parent, DelegatingObjectFeature objectFeature);
}
