package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Stand-in for the host IDE: a query text, one whose first line of code starts with SELECT.
 */
public class QueryTypeComputer
    implements ContentTypeComputer, TypeValidator
{
    @Override
    public String getSupportedType()
    {
        return "Query"; //$NON-NLS-1$
    }

    @Override
    public int order()
    {
        return 5000;
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content,
        Collection<LiteralType> contextTypes)
    {
        return isStartWithSelect(content, CancelIndicator.NullImpl);
    }

    @Override
    public IStatus validate(StringLiteral literal, List<String> content, CancelIndicator monitor)
    {
        // Every literal passes in this stub, whatever its text, unlike the host's query computer,
        // which checks the query text it validates.
        return Status.OK_STATUS;
    }

    protected boolean isStartWithSelect(List<String> content, CancelIndicator monitor)
    {
        for (String line : content)
        {
            line = line.trim().toUpperCase(Locale.ROOT);
            if (!line.isEmpty() && !line.startsWith("//")) //$NON-NLS-1$
                return line.startsWith("SELECT") || line.startsWith("ВЫБРАТЬ"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return false;
    }
}
