package com._1c.g5.v8.dt.ql.dcs.resource;

import com._1c.g5.v8.dt.ql.model.QuerySchema;

import java.util.function.BiFunction;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Stand-in for the host IDE: reads the query text that a feature of an object holds into a query
 * schema that depends on the object.
 */
public interface IDependentQuerySchemaProvider
{
    /**
     * @param text gives the query text of the object's feature
     * @return the schema of the text, or null when it holds no query
     */
    QuerySchema getQuerySchema(EObject owner, EStructuralFeature feature,
        BiFunction<EObject, EStructuralFeature, String> text, CancelIndicator cancelIndicator);

    /** Frees the schema. */
    void unload(QuerySchema schema);
}
