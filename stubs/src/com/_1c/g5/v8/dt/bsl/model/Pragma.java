package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: Pragma of the BSL language model.
 */
public interface Pragma
    extends EObject
{
    default String getSymbol()
    {
        return Model.get(this, "symbol"); //$NON-NLS-1$
    }

    default String getValue()
    {
        return Model.get(this, "value"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Pragma
    {
    }
}
