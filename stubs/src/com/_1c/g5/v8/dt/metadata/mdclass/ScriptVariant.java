package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

/**
 * Stand-in for the host IDE: the enum ScriptVariant of the configuration metadata model.
 */
public enum ScriptVariant
    implements Model.Literal
{
    ENGLISH,
    RUSSIAN;
}
