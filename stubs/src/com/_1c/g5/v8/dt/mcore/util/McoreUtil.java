package com._1c.g5.v8.dt.mcore.util;

import com._1c.g5.v8.dt.mcore.TypeItem;

/**
 * Stand-in for the host IDE: names of platform types.
 */
public final class McoreUtil
{
    private McoreUtil()
    {
    }

    public static String getTypeName(TypeItem type)
    {
        return type.getName();
    }

    public static String getTypeNameRu(TypeItem type)
    {
        return type.getNameRu();
    }
}
