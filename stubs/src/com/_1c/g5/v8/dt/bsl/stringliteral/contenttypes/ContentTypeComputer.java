package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host IDE: a type computer that decides from the literal's content and the types
 * computed before it.
 */
public interface ContentTypeComputer
    extends TypeComputer
{
    boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content,
        Collection<LiteralType> contextTypes);
}
