package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: one query of a query schema: its selected fields, its sources and its other expressions.
 */
public interface QuerySchemaQuery
    extends EObject
{
    default EList<QuerySchemaExpression> getFields()
    {
        return Model.get(this, "fields"); //$NON-NLS-1$
    }

    default EList<QuerySchemaSource> getSources()
    {
        return Model.get(this, "sources"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements QuerySchemaQuery
    {
    }
}
