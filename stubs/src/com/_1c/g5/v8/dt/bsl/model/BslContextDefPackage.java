package com._1c.g5.v8.dt.bsl.model;

import host.Model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the context definitions of BSL modules (the
 * methods a module offers to others), built in code (see {@link Model}).
 */
public interface BslContextDefPackage
    extends EPackage
{
    BslContextDefPackage eINSTANCE = new Impl();

    /**
     * The classes that callers name.
     */
    interface Literals
    {
        EClass BSL_CONTEXT_DEF_METHOD = Model.literal(eINSTANCE, "BslContextDefMethod"); //$NON-NLS-1$

        EClass BSL_CONTEXT_DEF_PROPERTY = Model.literal(eINSTANCE, "BslContextDefProperty"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements BslContextDefPackage
    {
        Impl()
        {
            super("bslcd", "com._1c.g5.v8.dt.bsl.model", //$NON-NLS-1$ //$NON-NLS-2$
                "BslContextDef : mcore.ContextDef", //$NON-NLS-1$
                "BslContextDefMethod : mcore.Method | sourceUri URI", //$NON-NLS-1$
                "BslContextDefProperty : mcore.Property | sourceUri URI"); //$NON-NLS-1$
        }
    }
}
