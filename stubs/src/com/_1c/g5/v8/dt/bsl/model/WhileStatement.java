package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: WhileStatement of the BSL language model.
 */
public interface WhileStatement
    extends Statement
{
    default Expression getPredicate()
    {
        return Model.get(this, "predicate"); //$NON-NLS-1$
    }

    default EList<Statement> getStatements()
    {
        return Model.get(this, "statements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements WhileStatement
    {
    }
}
