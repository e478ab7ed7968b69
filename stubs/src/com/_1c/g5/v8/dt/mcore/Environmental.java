package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.util.Environments;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: an element of code that runs in some runtime environments.
 */
public interface Environmental
    extends EObject
{
    default Environments environments()
    {
        return Environments.ALL;
    }

    /** The host's implementation. */
    class Impl
        extends host.Model.Obj
        implements Environmental
    {
    }
}
