package com._1c.g5.v8.dt.core.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the host IDE: parses a parameters string of the platform, {@code key = value}
 * entries separated by {@code ;}, as NStr and Format take it; a value may be in single or double
 * quotes, which stand doubled inside it.
 */
public class V8ParametersStringParser
{
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private IStatus status = Status.OK_STATUS;

    public V8ParametersStringParser(String text)
    {
        int i = 0;
        while (i < text.length())
        {
            int equals = text.indexOf('=', i);
            int semicolon = text.indexOf(';', i);
            if (equals < 0 || semicolon >= 0 && semicolon < equals)
            {
                if (!text.substring(i, semicolon < 0 ? text.length() : semicolon).isBlank())
                    status = Status.error("No value: " + text.substring(i)); //$NON-NLS-1$
                i = semicolon < 0 ? text.length() : semicolon + 1;
                continue;
            }
            String key = text.substring(i, equals).trim();
            i = equals + 1;
            while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                i++;
            StringBuilder value = new StringBuilder();
            if (i < text.length() && (text.charAt(i) == '\'' || text.charAt(i) == '"'))
            {
                char quote = text.charAt(i++);
                while (true)
                {
                    if (i >= text.length())
                    {
                        status = Status.error("Unterminated value of " + key); //$NON-NLS-1$
                        break;
                    }
                    char c = text.charAt(i++);
                    if (c == quote && (i >= text.length() || text.charAt(i) != quote))
                        break;
                    if (c == quote)
                        i++;
                    value.append(c);
                }
                semicolon = text.indexOf(';', i);
                i = semicolon < 0 ? text.length() : semicolon + 1;
            }
            else
            {
                semicolon = text.indexOf(';', i);
                value.append(text.substring(i, semicolon < 0 ? text.length() : semicolon).strip());
                i = semicolon < 0 ? text.length() : semicolon + 1;
            }
            parameters.put(key, value.toString());
        }
    }

    /** @return the values by their keys, in the order they are written */
    public Map<String, String> getParameters()
    {
        return parameters;
    }

    public IStatus getStatus()
    {
        return status;
    }
}
