package com._1c.g5.v8.bm.core;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: an object of a model store.
 */
public interface IBmObject
    extends EObject
{
}
