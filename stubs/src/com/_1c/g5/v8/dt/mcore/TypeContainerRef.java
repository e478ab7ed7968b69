package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: TypeContainerRef of the platform's type and context model, the
 * types of a property or of the elements of a collection.
 */
public interface TypeContainerRef
    extends EObject
{
    default EList<TypeItem> getTypes()
    {
        return Model.get(this, "types"); //$NON-NLS-1$
    }

    /** @return all types of the container */
    default EList<TypeItem> allTypes()
    {
        return getTypes();
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements TypeContainerRef
    {
    }
}
