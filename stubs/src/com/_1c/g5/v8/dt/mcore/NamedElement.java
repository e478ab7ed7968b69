package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: NamedElement of the platform's type and context model.
 */
public interface NamedElement
    extends EObject
{
    default String getName()
    {
        return Model.get(this, "name"); //$NON-NLS-1$
    }

    default void setName(String value)
    {
        Model.set(this, "name", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements NamedElement
    {
    }
}
