package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.ContextDef;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the index entry of a BSL module in a model store, with the module's
 * context definition.
 */
public interface ModuleContextDefIndex
    extends EObject
{
    default ContextDef getContextDef()
    {
        return Model.get(this, "contextDef"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ModuleContextDefIndex
    {
    }
}
