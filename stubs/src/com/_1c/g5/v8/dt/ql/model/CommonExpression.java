package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: an expression of a query that names a field: its dotted path.
 */
public interface CommonExpression
    extends EObject
{
    default String getContent()
    {
        return Model.get(this, "content"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements CommonExpression
    {
    }
}
