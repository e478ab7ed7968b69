package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Invocation of the BSL language model.
 */
public interface Invocation
    extends Expression
{
    default FeatureAccess getMethodAccess()
    {
        return Model.get(this, "methodAccess"); //$NON-NLS-1$
    }

    default EList<Expression> getParams()
    {
        return Model.get(this, "params"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Invocation
    {
    }
}
