package com._1c.g5.v8.bm.core;

/**
 * Stand-in for the host IDE: resolves the URIs of objects kept outside a model store, such as
 * modules in their files.
 */
public interface IBmExternalUriResolver
{
}
