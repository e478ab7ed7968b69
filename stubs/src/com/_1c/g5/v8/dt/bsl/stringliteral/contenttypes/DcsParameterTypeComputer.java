package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: the name of a data composition parameter given to its parameter
 * values.
 */
public class DcsParameterTypeComputer
    extends AbstractInvocationTypeComputer
{
    private static final Set<Pair<String, Integer>> METHODS = Set.of(Tuples.create("setparametervalue", 0), //$NON-NLS-1$
        Tuples.create("установитьзначениепараметра", 0), Tuples.create("findparametervalue", 0), //$NON-NLS-1$ //$NON-NLS-2$
        Tuples.create("найтизначениепараметра", 0)); //$NON-NLS-1$

    @Override
    public String getSupportedType()
    {
        return "Dcs-parameter"; //$NON-NLS-1$
    }

    @Override
    protected Set<Pair<String, Integer>> getDynamicInvocationParams(DynamicFeatureAccess access)
    {
        return METHODS;
    }

    @Override
    protected Collection<String> getDynamicInvocationSourceTypes(DynamicFeatureAccess access)
    {
        return List.of("DataCompositionParameterValues"); //$NON-NLS-1$
    }
}
