package com._1c.g5.v8.dt.platform.version;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the service that tells the platform (runtime) version that the
 * project of a model object targets.
 */
public interface IRuntimeVersionSupport
{
    /** @return the runtime version of the object's project, never null */
    Version getRuntimeVersion(EObject object);

    /** @return the runtime version of the object's project, or the default when it has none */
    Version getRuntimeVersionOrDefault(EObject object, Version defaultVersion);
}
