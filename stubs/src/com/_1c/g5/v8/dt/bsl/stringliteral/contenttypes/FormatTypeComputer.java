package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;

import java.util.Collection;
import java.util.Set;

import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: the format string of {@code Format(Value, "...")}.
 */
public class FormatTypeComputer
    extends AbstractInvocationTypeComputer
{
    private static final Set<Pair<String, Integer>> FORMAT =
        Set.of(Tuples.create("format", 1), Tuples.create("формат", 1)); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    public String getSupportedType()
    {
        return "Format"; //$NON-NLS-1$
    }

    @Override
    protected Collection<Pair<String, Integer>> getStaticInvocationParams(StaticFeatureAccess access)
    {
        return FORMAT;
    }
}
