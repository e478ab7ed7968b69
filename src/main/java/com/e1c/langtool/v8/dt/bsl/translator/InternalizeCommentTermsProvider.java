/*
 * Translates the fixed documentation-comment keywords between English and Russian through one
 * bidirectional map, built on first use.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com.google.common.collect.ImmutableBiMap;
import com.google.inject.Singleton;

@Singleton
public class InternalizeCommentTermsProvider
{

    protected ImmutableBiMap<String, String> enumTokens;

    /**
     * With russian true, an English term maps to Russian, for example "Returns:" to "Возвращаемое
     * значение:". With russian false the inverse maps "Пример:" to "Example:". Matching is exact,
     * and an unknown term gives null.
     */
    public String getInternalizeEnumValue(String value, boolean russian)
    {
        init();

        if (russian)
        {
            return enumTokens.get(value);
        }
        return enumTokens.inverse().get(value);
    }

    protected void init()
    {
        if (enumTokens != null)
        {
//            is inited
            return;
        }

        // The map is checked again under a lock on the class, so only one thread builds it even
        // with several instances.
        synchronized (InternalizeCommentTermsProvider.class)
        {
            if (enumTokens != null)
            {
//                is inited
                return;
            }
            // The bimap builder rejects a repeated key or value when built, so every term must be
            // unique in both languages.
            ImmutableBiMap.Builder<String, String> builder = ImmutableBiMap.builder();

            builder.put("Call options:", "Варианты вызова:"); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("Returns:", "Возвращаемое значение:"); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("Parameters:", "Параметры:"); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("Example:", "Пример:"); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("Deprecated.", "Устарела."); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("See", "См."); //$NON-NLS-1$ //$NON-NLS-2$
            builder.put("of", "из"); //$NON-NLS-1$ //$NON-NLS-2$

            enumTokens = builder.build();
        }
    }

}
