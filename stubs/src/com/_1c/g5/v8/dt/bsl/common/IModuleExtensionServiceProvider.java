package com._1c.g5.v8.dt.bsl.common;

import java.util.Map;

/**
 * Stand-in for the host IDE: gives the module extension service. The host's projects here are
 * configurations that extend none, so no method adopts another.
 */
public interface IModuleExtensionServiceProvider
{
    IModuleExtensionServiceProvider INSTANCE = () -> method -> Map.of();

    IModuleExtensionService getModuleExtensionService();
}
