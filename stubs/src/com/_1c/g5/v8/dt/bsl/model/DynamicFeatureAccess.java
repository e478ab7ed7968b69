package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.TypeItem;
import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: DynamicFeatureAccess of the BSL language model.
 */
public interface DynamicFeatureAccess
    extends FeatureAccess
{
    default Expression getSource()
    {
        return Model.get(this, "source"); //$NON-NLS-1$
    }

    default EList<TypeItem> getRetValTypes()
    {
        return Model.get(this, "retValTypes"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements DynamicFeatureAccess
    {
    }
}
