package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.Objects;

/**
 * Stand-in for the host IDE: a type of string literal content, by its name. Types of one unique
 * scope describe the same kind of literal (e.g. the platform's standard strings).
 */
public final class LiteralType
{
    private final String name;

    private final String uniqueScope;

    public LiteralType(String name, String uniqueScope)
    {
        this.name = name;
        this.uniqueScope = uniqueScope;
    }

    public String getName()
    {
        return name;
    }

    public String getNameRu()
    {
        return name;
    }

    public Object getUniqueScope()
    {
        return uniqueScope;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LiteralType && ((LiteralType)obj).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name.toLowerCase());
    }

    @Override
    public String toString()
    {
        return name;
    }
}
