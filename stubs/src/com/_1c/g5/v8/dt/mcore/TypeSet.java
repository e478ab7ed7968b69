package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: TypeSet of the platform's type and context model.
 */
public interface TypeSet
    extends TypeItem
{
    default EList<Type> getTypes()
    {
        return Model.get(this, "types"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements TypeSet
    {
    }
}
