package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: DeclareStatement of the BSL language model.
 */
public interface DeclareStatement
    extends Statement
{
    default EList<Pragma> getPragmas()
    {
        return Model.get(this, "pragmas"); //$NON-NLS-1$
    }

    default EList<ExplicitVariable> getVariables()
    {
        return Model.get(this, "variables"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements DeclareStatement
    {
    }
}
