package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.Type;
import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: OperatorStyleCreator of the BSL language model.
 */
public interface OperatorStyleCreator
    extends Expression
{
    default Type getType()
    {
        return Model.get(this, "type"); //$NON-NLS-1$
    }

    default EList<Expression> getParams()
    {
        return Model.get(this, "params"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements OperatorStyleCreator
    {
    }
}
