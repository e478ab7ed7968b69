package com.e1c.langtool.v8.dt.format;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The keys of the format strings of the platform's {@code Format} function and the tokens of their
 * date formats, in English and Russian.
 */
@Singleton
public class FormatInternalizeTokenProvider
{
    /** The keys, English and Russian. */
    private static final String[] KEYS = ("ND ЧЦ NFD ЧДЦ NDS ЧРД NGS ЧРГ NZ ЧН NLZ ЧВН NG ЧГ NN ЧО NS ЧС " //$NON-NLS-1$
        + "DF ДФ DLF ДЛФ DE ДП BF БЛ BT БИ").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    /** The tokens of a date format, English and Russian; their case matters. */
    private static final String[] DATE_TOKENS = ("d д dd дд ddd ддд dddd дддд M М MM ММ MMM МММ MMMM ММММ " //$NON-NLS-1$
        + "y г yy гг yyyy гггг q к h ч hh чч H Ч HH ЧЧ m м mm мм s с ss сс tt вв").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    /** The values of a local date format, English and Russian. */
    private static final String[] LOCAL_DATE_TOKENS = "D Д DD ДД T В DT ДВ DDT ДДВ".split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    private final Map<String, String>[] keys = maps(KEYS, true);

    private final Map<String, String>[] dateTokens = maps(DATE_TOKENS, false);

    private final Map<String, String>[] localDateTokens = maps(LOCAL_DATE_TOKENS, true);

    /**
     * @param isRussian whether the Russian key of an English one is asked for, else the English
     *     key of a Russian one
     * @return the key in the other language, or null when it is no key of a format string
     */
    public String getInternalizeEnumValue(String key, boolean isRussian)
    {
        return keys[isRussian ? 0 : 1].get(key);
    }

    /** @return the token of a date format in the other language, or null when it is none */
    public String getInternalizeDateFormatValue(String token, boolean isRussian)
    {
        return dateTokens[isRussian ? 0 : 1].get(token);
    }

    /** @return the value of a local date format in the other language, or null when it is none */
    public String getInternalizeLocalDateFormatValue(String token, boolean isRussian)
    {
        return localDateTokens[isRussian ? 0 : 1].get(token);
    }

    /** @return whether the key is the one of a date format */
    public boolean isDataFormat(String key)
    {
        return "DF".equalsIgnoreCase(key) || "ДФ".equalsIgnoreCase(key); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return whether the key is the one of a local date format */
    public boolean isLocalDataFormat(String key)
    {
        return "DLF".equalsIgnoreCase(key) || "ДЛФ".equalsIgnoreCase(key); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return the Russian by the English words, and the English by the Russian ones */
    @SuppressWarnings("unchecked")
    private static Map<String, String>[] maps(String[] pairs, boolean ignoreCase)
    {
        Map<String, String>[] maps = new Map[] { ignoreCase ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new HashMap<>(),
            ignoreCase ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new HashMap<>() };
        for (int i = 0; i < pairs.length; i += 2)
        {
            maps[0].put(pairs[i], pairs[i + 1]);
            maps[1].put(pairs[i + 1], pairs[i]);
        }
        return maps;
    }
}
