package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: DerivedProperty of the platform's type and context model.
 */
public interface DerivedProperty
    extends Property
{
    default EObject getSource()
    {
        return Model.get(this, "source"); //$NON-NLS-1$
    }

    default void setSource(EObject value)
    {
        Model.set(this, "source", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements DerivedProperty
    {
    }
}
