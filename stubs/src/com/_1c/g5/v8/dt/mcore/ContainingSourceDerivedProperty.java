package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: ContainingSourceDerivedProperty of the platform's type and context model.
 */
public interface ContainingSourceDerivedProperty
    extends DerivedProperty
{
    default EObject getContainingSource()
    {
        return Model.get(this, "containingSource"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ContainingSourceDerivedProperty
    {
    }
}
