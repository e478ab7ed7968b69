package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE: the URIs of model stores' objects ({@code bm:} scheme).
 */
public final class BmUriUtil
{
    private BmUriUtil()
    {
    }

    public static boolean isBmUri(URI uri)
    {
        return "bm".equals(uri.scheme()); //$NON-NLS-1$
    }
}
