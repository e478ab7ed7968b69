package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.platform.version.Version;
import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Method of the platform's type and context model.
 */
public interface Method
    extends DuallyNamedElement
{
    /** @return the method's parameter sets (its call forms), empty for a method without parameters */
    default EList<ParamSet> getParamSet()
    {
        return Model.get(this, "paramSet"); //$NON-NLS-1$
    }

    /**
     * @param count the number of arguments of a call
     * @return the first parameter set that takes that many arguments, or null
     */
    default ParamSet actualParamSet(int count)
    {
        for (ParamSet set : getParamSet())
            if (count >= (int)Model.get(set, "minParams") && count <= set.getParams().size()) //$NON-NLS-1$
                return set;
        return null;
    }

    /** @return the environments in which the method is available; all when the context says none */
    default Environments getEnvironments()
    {
        Environments value = Model.get(this, "environments"); //$NON-NLS-1$
        return value == null ? Environments.ALL : value;
    }

    /** @return the version since which the method is deprecated, or null */
    default Version getDeprecatedSince()
    {
        return Model.get(this, "deprecatedSince"); //$NON-NLS-1$
    }

    default boolean isRetVal()
    {
        return Model.get(this, "retVal"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Method
    {
    }
}
