package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: a form of a metadata object.
 */
public interface AbstractForm
    extends MdObject
{
    /** @return the form's layout object */
    default EObject getMdForm()
    {
        return Model.get(this, "mdForm"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements AbstractForm
    {
    }
}
