package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: ForStatement of the BSL language model.
 */
public interface ForStatement
    extends Statement
{
    default StaticFeatureAccess getVariableAccess()
    {
        return Model.get(this, "variableAccess"); //$NON-NLS-1$
    }

    default EList<Statement> getStatements()
    {
        return Model.get(this, "statements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ForStatement
    {
    }
}
