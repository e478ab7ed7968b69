package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: IfStatement of the BSL language model.
 */
public interface IfStatement
    extends Statement
{
    default Conditional getIfPart()
    {
        return Model.get(this, "ifPart"); //$NON-NLS-1$
    }

    default EList<Conditional> getElsIfParts()
    {
        return Model.get(this, "elsIfParts"); //$NON-NLS-1$
    }

    default EList<Statement> getElseStatements()
    {
        return Model.get(this, "elseStatements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements IfStatement
    {
    }
}
