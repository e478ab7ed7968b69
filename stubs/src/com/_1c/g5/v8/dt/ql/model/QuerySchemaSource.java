package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: a source of a query: a table, with its alias and the metadata object of the table.
 */
public interface QuerySchemaSource
    extends EObject
{
    default String getTable()
    {
        return Model.get(this, "table"); //$NON-NLS-1$
    }

    default String getAlias()
    {
        return Model.get(this, "alias"); //$NON-NLS-1$
    }

    /** @return the metadata object of the table, or null for a temporary table */
    default EObject getMdObject()
    {
        return Model.get(this, "mdObject"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements QuerySchemaSource
    {
    }
}
