package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.util.Environments;
import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: FeatureEntry of the BSL language model.
 */
public interface FeatureEntry
    extends EObject
{
    default EObject getFeature()
    {
        return Model.get(this, "feature"); //$NON-NLS-1$
    }

    default Environments getEnvironments()
    {
        return Model.get(this, "environments"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements FeatureEntry
    {
    }
}
