package com._1c.g5.v8.dt.bsl.model.typesytem;

import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.mcore.TypeItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host IDE: the state of a variable that joins the states of the branches before
 * it, each with how often the walk visited it.
 */
public class VariableTreeTypeState
    extends VariableTypeState
{
    private final Map<VariableTypeState, Visits> prevChildrenNumTypes = new HashMap<>();

    public VariableTreeTypeState(Variable variable, Collection<TypeItem> types, int offset, int blockOffset)
    {
        super(variable, types, offset, blockOffset);
    }

    public Map<VariableTypeState, Visits> getPrevChildrenNumTypes()
    {
        return prevChildrenNumTypes;
    }

    /**
     * The visits of a branch's state.
     */
    public static class Visits
    {
        public int numVisiting;
    }
}
