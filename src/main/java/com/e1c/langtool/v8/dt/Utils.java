package com.e1c.langtool.v8.dt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters of strings: the {@code %1} and {@code %Name%} parameters that NStr strings and
 * StrTemplate templates are filled with.
 */
public final class Utils
{
    private static final Pattern NLS_PARAM = Pattern.compile("%(\\d+|[\\p{L}_][\\p{L}\\p{Nd}_]*%)"); //$NON-NLS-1$

    private static final Pattern TEMPLATE_PARAM = Pattern.compile("%\\((\\d+)\\)"); //$NON-NLS-1$

    private Utils()
    {
    }

    /**
     * @return the parameters of the string, each by its number or name (without the {@code %}
     *     signs) with the text it is written as, in the order they first occur
     */
    public static Map<String, String> getParamsMapFromNls(String text)
    {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher matcher = NLS_PARAM.matcher(text);
        while (matcher.find())
            params.putIfAbsent(matcher.group(1).replace("%", ""), matcher.group()); //$NON-NLS-1$ //$NON-NLS-2$
        return params;
    }

    /**
     * @return the numbered parameters of the string at the index of their number, an empty string
     *     where a number is not used
     */
    public static String[] getParamsFromNls(String text)
    {
        Map<String, String> params = getParamsMapFromNls(text);
        int size = params.keySet().stream().filter(k -> k.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(-1) + 1; //$NON-NLS-1$
        String[] result = new String[size];
        for (int i = 0; i < size; i++)
            result[i] = params.getOrDefault(String.valueOf(i), ""); //$NON-NLS-1$
        return result;
    }

    /** @return the {@code %(1)} parameters of a StrTemplate template by their number */
    public static Map<String, String> getStrTemplateParams(String text)
    {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher matcher = TEMPLATE_PARAM.matcher(text);
        while (matcher.find())
            params.putIfAbsent(matcher.group(1), matcher.group());
        return params;
    }
}
