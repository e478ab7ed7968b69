package com.e1c.g5.dt.core.api.naming;

/**
 * Stand-in for the host IDE: a service the plug-in binds; its members come with the jobs that call them.
 */
public interface INamingService
{
}
