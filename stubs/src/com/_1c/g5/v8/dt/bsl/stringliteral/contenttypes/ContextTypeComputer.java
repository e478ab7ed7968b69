package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.List;

/**
 * Stand-in for the host IDE: a type computer that decides from where the literal stands in the
 * code.
 */
public interface ContextTypeComputer
    extends TypeComputer
{
    boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content, Environments envs);
}
