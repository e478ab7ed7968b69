package com._1c.g5.v8.dt.dcs.parameters;

/**
 * Stand-in for the host IDE: the available parameters of a data composition context.
 */
public final class DcsAvailableParameters
{
    private final DcsAvailableParameterCollection parameters;

    public DcsAvailableParameters(DcsAvailableParameterCollection parameters)
    {
        this.parameters = parameters;
    }

    /** @return the top-level parameters */
    public DcsAvailableParameterCollection getParameters()
    {
        return parameters;
    }
}
