package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host IDE: the types of string literals' content.
 */
public interface IStringLiteralTypeComputer
{
    /** @return the types of the literal: those annotated in the code, then the computed ones */
    Collection<LiteralType> computeTypes(StringLiteral literal);

    /** @return the types the code annotates the literal with */
    Collection<LiteralType> getAnnotatedTypes(StringLiteral literal);

    boolean containsAnyType(Collection<LiteralType> types, String... names);

    boolean containsAnyType(StringLiteral literal, String... names);

    /** @return the type of the name, or null when no computer gives it */
    LiteralType getType(String name);

    /** @return the registered computers of each type */
    Map<LiteralType, Collection<TypeComputer>> getComputers();
}
