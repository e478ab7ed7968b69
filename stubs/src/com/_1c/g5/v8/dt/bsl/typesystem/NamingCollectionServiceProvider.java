package com._1c.g5.v8.dt.bsl.typesystem;

import com._1c.g5.v8.dt.platform.version.Version;
import com.google.inject.Singleton;

import java.util.Set;

/**
 * Stand-in for the host IDE: the platform's collections whose items are accessed by their names
 * as properties (e.g. the columns of a value table).
 */
@Singleton
public class NamingCollectionServiceProvider
{
    private static final Set<String> COLLECTIONS = Set.of("ValueTableColumnCollection"); //$NON-NLS-1$

    public boolean isNamingCollectionTypeName(String typeName, Version version)
    {
        return COLLECTIONS.contains(typeName);
    }
}
