package com._1c.g5.v8.bm.core;

import host.HostServices;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: an object of a model store.
 */
public interface IBmObject
    extends EObject
{
    /** @return the namespace of the object's model store: its project */
    default IProject bmGetNamespace()
    {
        return host.V8Projects.project(this);
    }

    /** @return the engine of the object's model store */
    default IBmEngine bmGetEngine()
    {
        return HostServices.engine(bmGetNamespace());
    }
}
