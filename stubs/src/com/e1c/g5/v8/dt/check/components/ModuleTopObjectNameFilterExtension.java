package com.e1c.g5.v8.dt.check.components;

/**
 * Stand-in for the host IDE's check framework: lets a user limit a module check to the modules of
 * some top objects; the runner checks every module.
 */
public class ModuleTopObjectNameFilterExtension
    implements ICheckExtension
{
}
