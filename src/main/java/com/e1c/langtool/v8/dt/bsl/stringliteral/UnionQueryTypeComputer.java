/*
 * Recognises query text, under the "Union-Query" type, that starts with UNION or ОБЪЕДИНИТЬ ahead
 * of SELECT or ВЫБРАТЬ, reusing QueryTypeComputer with its own start check.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.QueryTypeComputer;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.CancelIndicator;

public class UnionQueryTypeComputer
    extends QueryTypeComputer
{
    @Override
    public int order()
    {
        return 6500;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Union-Query";
    }

    @Override
    protected boolean isStartWithSelect(List<String> content, @NonNull CancelIndicator monitor)
    {
        // Blank and // lines are skipped and prefixes match case-sensitively. For example, ["UNION
        // ALL", "SELECT 1"] gives true, while SELECT first, any other line, cancellation or no
        // SELECT at all gives false.
        boolean found = false;

        for (String line : content)
        {
            if (monitor.isCanceled())
            {
                return false;
            }
            line = line.trim();
            if (line.isBlank() || line.startsWith("//"))
            {
                continue;
            }

            if (line.startsWith("UNION") || line.startsWith("ОБЪЕДИНИТЬ"))
            {
                found = true;
            }
            else
            if (line.startsWith("SELECT") || line.startsWith("ВЫБРАТЬ"))
            {
                return found;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

}
