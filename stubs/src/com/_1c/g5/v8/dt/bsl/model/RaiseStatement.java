package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: RaiseStatement of the BSL language model.
 */
public interface RaiseStatement
    extends Statement
{
    default EList<Expression> getExpressions()
    {
        return Model.get(this, "expressions"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements RaiseStatement
    {
    }
}
