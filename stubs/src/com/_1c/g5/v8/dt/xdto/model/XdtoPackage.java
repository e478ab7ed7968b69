package com._1c.g5.v8.dt.xdto.model;

import host.Model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the XDTO model, built in code (see {@link Model}).
 */
public interface XdtoPackage
    extends EPackage
{
    XdtoPackage eINSTANCE = new Impl();

    /**
     * The classes that callers name.
     */
    interface Literals
    {
        EClass PROPERTY = Model.literal(eINSTANCE, "Property"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements XdtoPackage
    {
        Impl()
        {
            super("xdto", "com._1c.g5.v8.dt.xdto.model", "Property : mcore.NamedElement"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
