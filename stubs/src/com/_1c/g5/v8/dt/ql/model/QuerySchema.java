package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: a query text read: its queries.
 */
public interface QuerySchema
    extends EObject
{
    default EList<QuerySchemaQuery> getQueries()
    {
        return Model.get(this, "queries"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements QuerySchema
    {
    }
}
