package com._1c.g5.v8.dt.dcs.parameters;

import java.util.List;

/**
 * Stand-in for the host IDE: an indexed collection of available data composition parameters.
 */
public final class DcsAvailableParameterCollection
{
    private final List<DcsAvailableParameter> items;

    public DcsAvailableParameterCollection(List<DcsAvailableParameter> items)
    {
        this.items = List.copyOf(items);
    }

    public int itemsCount()
    {
        return items.size();
    }

    public DcsAvailableParameter getItemAt(int index)
    {
        return items.get(index);
    }
}
