package com._1c.g5.v8.dt.bsl.model;

import host.Model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the index of BSL modules in a model store, built
 * in code (see {@link Model}).
 */
public interface BslIndexPackage
    extends EPackage
{
    BslIndexPackage eINSTANCE = new Impl();

    /**
     * The classes that callers name.
     */
    interface Literals
    {
        EClass MODULE_CONTEXT_DEF_INDEX = Model.literal(eINSTANCE, "ModuleContextDefIndex"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements BslIndexPackage
    {
        Impl()
        {
            super("bslindex", "com._1c.g5.v8.dt.bsl.model", //$NON-NLS-1$ //$NON-NLS-2$
                "ModuleContextDefIndex | contextDef -> mcore.ContextDef"); //$NON-NLS-1$
        }
    }
}
