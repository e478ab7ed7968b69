package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.Version;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE: a workspace project of a configuration.
 */
public interface IV8Project
{
    IProject getProject();

    Language getDefaultLanguage();

    ScriptVariant getScriptVariant();

    /** @return the platform version the project targets */
    default Version getVersion()
    {
        return Version.LATEST;
    }
}
