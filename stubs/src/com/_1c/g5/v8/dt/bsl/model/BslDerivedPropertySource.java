package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: BslDerivedPropertySource of the BSL language model.
 */
public interface BslDerivedPropertySource
    extends EObject
{
    default String getModuleUri()
    {
        return Model.get(this, "moduleUri"); //$NON-NLS-1$
    }

    default void setModuleUri(String value)
    {
        Model.set(this, "moduleUri", value); //$NON-NLS-1$
    }

    default String getMethodName()
    {
        return Model.get(this, "methodName"); //$NON-NLS-1$
    }

    default void setMethodName(String value)
    {
        Model.set(this, "methodName", value); //$NON-NLS-1$
    }

    default int getLocalOffset()
    {
        return Model.get(this, "localOffset"); //$NON-NLS-1$
    }

    default void setLocalOffset(int value)
    {
        Model.set(this, "localOffset", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements BslDerivedPropertySource
    {
    }
}
