package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: PreprocessorItemStatements of the BSL language model.
 */
public interface PreprocessorItemStatements
    extends PreprocessorItem
{
    default EList<Statement> getStatements()
    {
        return Model.get(this, "statements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements PreprocessorItemStatements
    {
    }
}
