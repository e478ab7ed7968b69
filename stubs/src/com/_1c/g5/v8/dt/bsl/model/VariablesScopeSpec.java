/*
 * Stores the module, method, environments and variable reference as named Model features; only
 * variableRef has no setter.
 */
package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.util.Environments;
import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: VariablesScopeSpec of the BSL language model.
 */
public interface VariablesScopeSpec
    extends EObject
{
    default Module getModule()
    {
        return Model.get(this, "module"); //$NON-NLS-1$
    }

    default void setModule(Module value)
    {
        Model.set(this, "module", value); //$NON-NLS-1$
    }

    default Method getMethod()
    {
        return Model.get(this, "method"); //$NON-NLS-1$
    }

    default void setMethod(Method value)
    {
        Model.set(this, "method", value); //$NON-NLS-1$
    }

    default Environments getEnvironments()
    {
        return Model.get(this, "environments"); //$NON-NLS-1$
    }

    default void setEnvironments(Environments value)
    {
        Model.set(this, "environments", value); //$NON-NLS-1$
    }

    default Variable getVariableRef()
    {
        return Model.get(this, "variableRef"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements VariablesScopeSpec
    {
    }
}
