package com.e1c.langtool.v8.dt.ql;

import com._1c.g5.v8.dt.ql.model.QuerySchema;

/**
 * Query texts taken from BSL string literals.
 */
public final class QlUtil
{
    private QlUtil()
    {
    }

    /** @return the lines of the query text, each without the {@code |} a literal line starts with */
    public static String[] getActualQueryText(String[] lines)
    {
        String[] text = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            int start = line.length() - line.stripLeading().length();
            text[i] = line.startsWith("|", start) ? line.substring(0, start) + line.substring(start + 1) : line; //$NON-NLS-1$
        }
        return text;
    }

    /** @return the query text, each of its lines without the {@code |} a literal line starts with */
    public static String getActualQueryText(String text)
    {
        return String.join("\n", getActualQueryText(text.split("\n", -1))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Frees what was computed and kept for the schema, such as the types of its fields. */
    public static void cleanUpQueryCache(QuerySchema schema)
    {
        if (schema != null)
            QuerySelectedFieldTypesComputer.getInstance().clear(schema);
    }
}
