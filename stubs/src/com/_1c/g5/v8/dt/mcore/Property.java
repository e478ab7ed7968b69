package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.util.Environments;
import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Property of the platform's type and context model.
 */
public interface Property
    extends DuallyNamedElement
{
    default EList<TypeItem> getTypes()
    {
        return Model.get(this, "types"); //$NON-NLS-1$
    }

    default Environments getEnvironments()
    {
        return Model.get(this, "environments"); //$NON-NLS-1$
    }

    default boolean isReadable()
    {
        return Model.get(this, "readable"); //$NON-NLS-1$
    }

    default boolean isWritable()
    {
        return Model.get(this, "writable"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Property
    {
    }
}
