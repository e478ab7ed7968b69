package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the call of a function of the query language, with the function's names in English and Russian.
 */
public interface FunctionExpression
    extends EObject
{
    default String getName()
    {
        return Model.get(this, "name"); //$NON-NLS-1$
    }

    default String getNameRu()
    {
        return Model.get(this, "nameRu"); //$NON-NLS-1$
    }

    default void setName(String name)
    {
        Model.set(this, "name", name); //$NON-NLS-1$
    }

    default void setNameRu(String nameRu)
    {
        Model.set(this, "nameRu", nameRu); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements FunctionExpression
    {
    }
}
