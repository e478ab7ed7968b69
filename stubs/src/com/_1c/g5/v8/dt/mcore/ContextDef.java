package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: ContextDef of the platform's type and context model.
 */
public interface ContextDef
    extends EObject
{
    default EList<Method> getMethods()
    {
        return Model.get(this, "methods"); //$NON-NLS-1$
    }

    default EList<Property> getProperties()
    {
        return Model.get(this, "properties"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ContextDef
    {
    }
}
