package com._1c.g5.wiring;

/**
 * Stand-in for the host IDE's wiring API: a service that the host activates when it is first
 * created and deactivates when its bundle stops (see {@link AbstractServiceAwareModule}).
 */
public interface IManagedService
{
    void activate();

    void deactivate();
}
