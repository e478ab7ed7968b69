package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.TypeItem;
import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: FunctionStyleCreator of the BSL language model.
 */
public interface FunctionStyleCreator
    extends Expression
{
    default Expression getTypeNameExpression()
    {
        return Model.get(this, "typeNameExpression"); //$NON-NLS-1$
    }

    default Expression getParamsExpression()
    {
        return Model.get(this, "paramsExpression"); //$NON-NLS-1$
    }

    default EList<TypeItem> getTypes()
    {
        return Model.get(this, "types"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements FunctionStyleCreator
    {
    }
}
