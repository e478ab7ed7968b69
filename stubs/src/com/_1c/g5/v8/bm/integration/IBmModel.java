package com._1c.g5.v8.bm.integration;

import com._1c.g5.v8.bm.core.IBmEngine;

/**
 * Stand-in for the host IDE: the model store of a project.
 */
public interface IBmModel
{
    IBmEngine getEngine();
}
