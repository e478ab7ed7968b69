package com._1c.g5.v8.dt.metadata.dbview;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: a table of the database view of the configuration, with its names in
 * English and Russian and the metadata object it stands for.
 */
public interface DbViewElement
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

    default EObject getMdObject()
    {
        return Model.get(this, "mdObject"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements DbViewElement
    {
    }
}
