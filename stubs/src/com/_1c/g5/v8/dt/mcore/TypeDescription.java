package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: TypeDescription of the platform's type and context model.
 */
public interface TypeDescription
    extends EObject
{
    default EList<TypeItem> getTypes()
    {
        return Model.get(this, "types"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements TypeDescription
    {
    }
}
