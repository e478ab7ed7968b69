package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: a selected field of a query, with its alias, computed when the query gives none.
 */
public interface QuerySchemaExpression
    extends EObject
{
    default String getAlias()
    {
        return Model.get(this, "alias"); //$NON-NLS-1$
    }

    default boolean isComputeAlias()
    {
        return Model.get(this, "computeAlias"); //$NON-NLS-1$
    }

    default EObject getExpression()
    {
        return Model.get(this, "expression"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements QuerySchemaExpression
    {
    }
}
