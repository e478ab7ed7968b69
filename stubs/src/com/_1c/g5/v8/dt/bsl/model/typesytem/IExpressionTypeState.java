package com._1c.g5.v8.dt.bsl.model.typesytem;

/**
 * Stand-in for the host IDE: the types of an expression at a place of the code.
 */
public interface IExpressionTypeState
{
}
