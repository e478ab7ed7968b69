package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: PreprocessorItemDeclareStatement of the BSL language model.
 */
public interface PreprocessorItemDeclareStatement
    extends PreprocessorItem
{
    default EList<DeclareStatement> getDeclareStatements()
    {
        return Model.get(this, "declareStatements"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements PreprocessorItemDeclareStatement
    {
    }
}
