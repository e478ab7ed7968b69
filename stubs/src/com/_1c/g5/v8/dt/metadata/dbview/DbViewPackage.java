package com._1c.g5.v8.dt.metadata.dbview;

import host.Model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the database view of the configuration, built in
 * code (see {@link Model}).
 */
public interface DbViewPackage
    extends EPackage
{
    DbViewPackage eINSTANCE = new Impl();

    /**
     * The classes that callers name.
     */
    interface Literals
    {
        EClass DB_VIEW_ELEMENT = Model.literal(eINSTANCE, "DbViewElement"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements DbViewPackage
    {
        Impl()
        {
            super("dbview", "com._1c.g5.v8.dt.metadata.dbview", //$NON-NLS-1$ //$NON-NLS-2$
                "DbViewElement | name String; nameRu String; mdObject -> EObject"); //$NON-NLS-1$
        }
    }
}
