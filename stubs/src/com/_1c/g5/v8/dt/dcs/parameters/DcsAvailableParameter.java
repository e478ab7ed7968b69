package com._1c.g5.v8.dt.dcs.parameters;

/**
 * Stand-in for the host IDE: a data composition parameter that settings may set, with its names
 * in the script variants (0 English, 1 Russian) and its sub-parameters.
 */
public final class DcsAvailableParameter
{
    private final DcsParameterName[] names;

    private final DcsAvailableParameterCollection subParameters;

    /**
     * @param names the names by script variant: English, Russian
     * @param subParameters the sub-parameters
     */
    public DcsAvailableParameter(DcsParameterName[] names, DcsAvailableParameterCollection subParameters)
    {
        this.names = names.clone();
        this.subParameters = subParameters;
    }

    /**
     * @param variant the script variant: 0 English, 1 Russian
     * @return the parameter's name in that variant
     */
    public DcsParameterName getName(int variant)
    {
        return names[variant];
    }

    /** @return the sub-parameters, empty for a simple parameter */
    public DcsAvailableParameterCollection getSubParameters()
    {
        return subParameters;
    }

    @Override
    public String toString()
    {
        return names[0].toString();
    }
}
