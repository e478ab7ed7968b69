package com.e1c.langtool.v8.dt.format;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.util.function.Function;

/**
 * Format strings of the platform's {@code Format} function: {@code key=value} entries separated by
 * {@code ;}, a value in quotes when it holds them.
 */
public final class FormatUtils
{
    private FormatUtils()
    {
    }

    /**
     * Rewrites the format string into the script variant: its keys, and the tokens of its date and
     * local date formats outside their quoted text; the rest of it, its spaces and quotes, stays.
     */
    public static String processFormatContent(String content, ScriptVariant targetVariant,
        FormatInternalizeTokenProvider provider)
    {
        boolean isRussian = targetVariant == ScriptVariant.RUSSIAN;
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < content.length())
        {
            int equals = content.indexOf('=', i);
            if (equals < 0)
            {
                result.append(content.substring(i));
                break;
            }
            String keyText = content.substring(i, equals);
            String key = keyText.trim();
            String newKey = key.isEmpty() ? null : provider.getInternalizeEnumValue(key, isRussian);
            result.append(newKey == null ? keyText : keyText.replace(key, newKey)).append('=');
            int end = equals + 1;
            char quote = 0;
            for (; end < content.length() && (quote != 0 || content.charAt(end) != ';'); end++)
            {
                char c = content.charAt(end);
                if (quote == 0 && (c == '\'' || c == '"'))
                    quote = c;
                else if (c == quote)
                    quote = 0;
            }
            String value = content.substring(equals + 1, end);
            if (provider.isDataFormat(key))
                value = replaceTokens(value, token -> provider.getInternalizeDateFormatValue(token, isRussian));
            else if (provider.isLocalDataFormat(key))
                value = replaceTokens(value, token -> provider.getInternalizeLocalDateFormatValue(token, isRussian));
            result.append(value);
            if (end < content.length())
                result.append(';');
            i = end + 1;
        }
        return result.toString();
    }

    /**
     * Replaces each run of one letter of the value that is a token ({@code dd}, {@code MM}), but not
     * the text that the value, when it is quoted, quotes in the other quote.
     */
    private static String replaceTokens(String value, Function<String, String> tokens)
    {
        String trimmed = value.trim();
        char literal = trimmed.startsWith("'") ? '"' : trimmed.startsWith("\"") ? '\'' : 0; //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder result = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < value.length())
        {
            char c = value.charAt(i);
            if (literal != 0 && c == literal)
                quoted = !quoted;
            if (quoted || !Character.isLetter(c))
            {
                result.append(c);
                i++;
                continue;
            }
            int end = i;
            while (end < value.length() && value.charAt(end) == c)
                end++;
            String token = value.substring(i, end);
            String replace = tokens.apply(token);
            result.append(replace == null ? token : replace);
            i = end;
        }
        return result.toString();
    }
}
