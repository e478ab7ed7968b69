package com._1c.g5.v8.dt.dcs.parameters;

import com._1c.g5.v8.dt.dcs.path.DcsPath;

/**
 * Stand-in for the host IDE: the name of a data composition parameter in one script variant.
 */
public final class DcsParameterName
{
    private final DcsPath dataPath;

    public DcsParameterName(DcsPath dataPath)
    {
        this.dataPath = dataPath;
    }

    /** @return the parameter's data path, its parents' names first */
    public DcsPath getDataPath()
    {
        return dataPath;
    }

    @Override
    public String toString()
    {
        return dataPath.toString();
    }
}
