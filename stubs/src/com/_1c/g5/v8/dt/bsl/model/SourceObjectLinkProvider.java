package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: SourceObjectLinkProvider of the BSL language model.
 */
public interface SourceObjectLinkProvider
    extends EObject
{
    default URI getSourceUri()
    {
        return Model.get(this, "sourceUri"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements SourceObjectLinkProvider
    {
    }
}
