package com._1c.g5.v8.dt.bsl.common;

import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;

import java.util.Set;

/**
 * Stand-in for the host IDE: the symbols of BSL pragmas.
 */
public final class Symbols
{
    /** The annotations of the methods of an extension, English and Russian. */
    public static final Set<CaseInsensitiveString> ANNOTATION_SYMBOLS = Set.of(new CaseInsensitiveString("Before"), //$NON-NLS-1$
        new CaseInsensitiveString("Перед"), new CaseInsensitiveString("After"), new CaseInsensitiveString("После"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new CaseInsensitiveString("Around"), new CaseInsensitiveString("Вместо"), //$NON-NLS-1$ //$NON-NLS-2$
        new CaseInsensitiveString("ChangeAndValidate"), new CaseInsensitiveString("ИзменениеИКонтроль")); //$NON-NLS-1$ //$NON-NLS-2$

    private Symbols()
    {
    }
}
