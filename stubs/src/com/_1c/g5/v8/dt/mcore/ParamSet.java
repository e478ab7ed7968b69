package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: ParamSet of the platform's type and context model, one call form of
 * a method or event (its first {@code minParams} parameters are required).
 */
public interface ParamSet
    extends EObject
{
    default EList<Parameter> getParams()
    {
        return Model.get(this, "params"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ParamSet
    {
    }
}
