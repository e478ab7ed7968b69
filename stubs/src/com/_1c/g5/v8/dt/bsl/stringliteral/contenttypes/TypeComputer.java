package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host IDE: computes whether a string literal has one literal type. The host runs
 * the computers registered on its string literal types extension point in their order.
 */
public interface TypeComputer
{
    /** @return the name of the type this computer gives */
    String getSupportedType();

    /** @return the rank of the computer; lower ones run first */
    default int order()
    {
        return 0;
    }

    /** @return whether the computer applies to a literal with this content */
    default boolean isSupport(StringLiteral literal, List<String> content)
    {
        return true;
    }

    /** @return whether the computer also runs for a literal annotated with these types */
    default boolean computeWithAnnotations(Collection<LiteralType> annotated)
    {
        return false;
    }
}
