package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.util.Environments;
import host.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: Method of the platform's type and context model.
 */
public interface Method
    extends DuallyNamedElement
{
    default EList<EObject> getParamSet()
    {
        return Model.get(this, "paramSet"); //$NON-NLS-1$
    }

    default Environments getEnvironments()
    {
        return Model.get(this, "environments"); //$NON-NLS-1$
    }

    default boolean isRetVal()
    {
        return Model.get(this, "retVal"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Method
    {
    }
}
