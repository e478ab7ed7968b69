package com._1c.g5.v8.dt.bsl.model.typesytem;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host IDE: the type states of a variable in one mode of the type system.
 */
public interface TypeStates
{
    Collection<VariableTypeState> getAll();

    /** @return the states that hold at the offset: the last one before it */
    List<VariableTypeState> getNearestByOffset(int offset);
}
