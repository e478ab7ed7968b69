package com._1c.g5.v8.dt.mcore.util;

import com._1c.g5.v8.dt.mcore.TypeItem;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Stand-in for the host IDE: names of platform types.
 */
public final class McoreUtil
{
    private McoreUtil()
    {
    }

    /** @return the English name of the type (a proxy is resolved first), or null */
    public static String getTypeName(TypeItem type)
    {
        TypeItem resolved = resolve(type);
        return resolved == null ? null : resolved.getName();
    }

    /** @return the Russian name of the type (a proxy is resolved first), or null */
    public static String getTypeNameRu(TypeItem type)
    {
        TypeItem resolved = resolve(type);
        return resolved == null ? null : resolved.getNameRu();
    }

    private static TypeItem resolve(TypeItem type)
    {
        if (type == null || !type.eIsProxy())
            return type;
        EObject resolved = EcoreUtil.resolve(type, (EObject)type);
        return resolved instanceof TypeItem && !resolved.eIsProxy() ? (TypeItem)resolved : null;
    }
}
