package com._1c.g5.v8.dt.mcore;

import host.Model;

/**
 * Stand-in for the host IDE: DuallyNamedElement of the platform's type and context model.
 */
public interface DuallyNamedElement
    extends NamedElement
{
    default String getNameRu()
    {
        return Model.get(this, "nameRu"); //$NON-NLS-1$
    }

    default void setNameRu(String value)
    {
        Model.set(this, "nameRu", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements DuallyNamedElement
    {
    }
}
