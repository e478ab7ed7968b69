package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the configuration of a project.
 */
public interface IConfigurationProvider
{
    /** @return the configuration of the project of the object's resource, or null */
    Configuration getConfiguration(EObject object);

    /** @return the configuration of the project of the {@code platform:/resource} URI, or null */
    Configuration getConfiguration(URI uri);
}
