package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE: a transaction of a project's model store.
 */
public interface IBmTransaction
{
    /** @return the object of the store's URI, or null */
    IBmObject getObjectByUri(URI uri);

    /** @return the top object of the store's qualified name, or null */
    IBmObject getTopObjectByFqn(String fqn);

    void commit();
}
