package com._1c.g5.v8.bm.core;

import java.util.Collection;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the engine of a project's model store.
 */
public interface IBmEngine
{
    /** @return the transaction of the current thread, or null */
    IBmTransaction getCurrentTransaction();

    IBmTransaction beginReadOnlyTransaction(boolean wait);

    /** @return the object of the URI, of the class, or null */
    EObject resolve(URI uri, EClass eClass);

    Collection<IBmExternalUriResolver> getExternalUriResolvers();
}
