package com._1c.g5.v8.dt.bsl.model.typesytem;

import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host IDE: the types of a variable from a place of its block on, the place
 * where a value is assigned to it.
 */
public class VariableTypeState
    implements IExpressionTypeState
{
    private final Variable variable;

    private final Collection<TypeItem> types;

    private final int offset;

    private final int blockOffset;

    public VariableTypeState(Variable variable, Collection<TypeItem> types, int offset, int blockOffset)
    {
        this.variable = variable;
        this.types = types;
        this.offset = offset;
        this.blockOffset = blockOffset;
    }

    public Variable getVariable()
    {
        return variable;
    }

    public Collection<TypeItem> getTypes()
    {
        return types;
    }

    public int getTypesSize()
    {
        return types.size();
    }

    /** @return the offset of the place in the module */
    public int getOffset()
    {
        return offset;
    }

    /** @return the offset of the variable's block in the module */
    public int getBlockOffset()
    {
        return blockOffset;
    }

    public Environments getEnvironments()
    {
        return Environments.ALL;
    }

    /** @return the states of the expressions the state comes from */
    public Iterable<IExpressionTypeState> getChildState()
    {
        return List.of();
    }
}
