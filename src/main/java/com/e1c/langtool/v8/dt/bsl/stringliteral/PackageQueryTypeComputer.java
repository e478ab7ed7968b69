/*
 * A query type computer variant that recognises "Package-Query" literals. In such a literal, a
 * line starting with a semicolon comes before the first SELECT line.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.QueryTypeComputer;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.CancelIndicator;

public class PackageQueryTypeComputer
    extends QueryTypeComputer
{
    @Override
    public int order()
    {
        return 6000;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Package-Query"; //$NON-NLS-1$
    }

    @Override
    protected boolean isStartWithSelect(List<String> content, @NonNull CancelIndicator monitor)
    {
        // Blank lines and comment lines are skipped, and a line starting with ";" is recorded. The
        // first other line decides the result: it must start with ВЫБРАТЬ or SELECT, and a
        // semicolon must already have been seen. For example, ";" then "SELECT A" gives true, but
        // "SELECT A" alone gives false. Any other statement line, an empty list or cancellation
        // also gives false.
        boolean found = false;
        for (String line : content)
        {
            if (monitor.isCanceled())
            {
                return false;
            }
            line = line.trim();
            if (line.isBlank() || line.startsWith("//")) //$NON-NLS-1$
            {
                continue;
            }
            else if (line.startsWith(";")) { //$NON-NLS-1$
                found = true;
                continue;
            }
            else if (line.startsWith("ВЫБРАТЬ") || line.startsWith("SELECT")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return found;
            }
            return false;
        }
        return false;
    }
}
