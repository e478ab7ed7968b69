/*
 * Claims string literals of several content types and then collects nothing for them. Literals of
 * those types therefore produce no collected values through this collector.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class NullCollector implements TypedStringLiteralFeatureValueCollector
{
    /**
     * Names are stored lower-cased so that isSupport can compare them with lower-cased type names
     * regardless of the original case.
     */
    private static final Collection<String> SUPPORTED_TYPES = ImmutableList.<String>builder()
        .add("Empty".toLowerCase()) //$NON-NLS-1$
        .add("Dcs-parameter".toLowerCase()) //$NON-NLS-1$
        .add("Event".toLowerCase()) //$NON-NLS-1$
        .add("Type".toLowerCase()) //$NON-NLS-1$
        .add("Types".toLowerCase()) //$NON-NLS-1$
        .add("Access-right".toLowerCase()) //$NON-NLS-1$
        .add("Full-name".toLowerCase()) //$NON-NLS-1$
        .add("Method".toLowerCase()) //$NON-NLS-1$
        .add("Non-NLS".toLowerCase()) //$NON-NLS-1$
        .build();

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {

        // A literal is supported when any of its types matches a listed name, ignoring case. For
        // example, a type named "Full-Name" lowers to "full-name" and matches. An empty type
        // collection is never supported.
        if (!types.isEmpty() && types.stream().anyMatch(t -> SUPPORTED_TYPES.contains(t.getName().toLowerCase())))
            return true;
        return false;
    }

    @Override
    public void collect(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
    {
        // Supported literals are accepted and left without any collected values.
        return;
    }
}
