package com._1c.g5.v8.dt.mcore;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Event of the platform's type and context model.
 */
public interface Event
    extends DuallyNamedElement
{
    /** @return the parameter sets of the event's handler */
    default EList<ParamSet> getParamSet()
    {
        return Model.get(this, "paramSet"); //$NON-NLS-1$
    }

    /**
     * @param count the number of parameters of a handler
     * @return the first parameter set with that many parameters (optional ones may be left out), or null
     */
    default ParamSet actualParamSet(int count)
    {
        for (ParamSet set : getParamSet())
            if (count >= (int)Model.get(set, "minParams") && count <= set.getParams().size()) //$NON-NLS-1$
                return set;
        return null;
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Event
    {
    }
}
