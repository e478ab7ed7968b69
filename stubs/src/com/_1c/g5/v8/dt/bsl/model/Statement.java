package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: Statement of the BSL language model.
 */
public interface Statement
    extends EObject
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Statement
    {
    }
}
