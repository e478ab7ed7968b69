package com._1c.g5.v8.dt.bsl.common;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Pragma;

import java.util.Map;

/**
 * Stand-in for the host IDE: the methods of an extended configuration that the methods of an
 * extension's modules adopt with pragmas such as {@code &Before("Name")}.
 */
public interface IModuleExtensionService
{
    /** @return the adopted method of each pragma of the method */
    Map<Pragma, Method> getSourceMethod(Method method);
}
