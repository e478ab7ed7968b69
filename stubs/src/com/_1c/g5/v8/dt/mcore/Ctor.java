package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: Ctor of the platform's type and context model, one form of
 * {@code New Type(...)}.
 */
public interface Ctor
    extends EObject
{
    default EList<Parameter> getParams()
    {
        return Model.get(this, "params"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Ctor
    {
    }
}
