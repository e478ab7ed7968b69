package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: TryExceptStatement of the BSL language model.
 */
public interface TryExceptStatement
    extends Statement
{
    default EList<Statement> getTryStatements()
    {
        return Model.get(this, "tryStatements"); //$NON-NLS-1$
    }

    default EList<Statement> getExceptStatements()
    {
        return Model.get(this, "exceptStatements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements TryExceptStatement
    {
    }
}
