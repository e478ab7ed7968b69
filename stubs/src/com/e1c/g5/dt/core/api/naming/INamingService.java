package com.e1c.g5.dt.core.api.naming;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;

/**
 * Stand-in for the host IDE: the names of the host's objects.
 */
public interface INamingService
{
    /** @return the qualified name of the object of the class that depends on the object of the URI */
    String getDependentObjectFqnAsString(URI uri, EClass eClass);

    /** @return the URI of the object that contains the object of the URI */
    URI getParentObjectUri(URI uri);
}
