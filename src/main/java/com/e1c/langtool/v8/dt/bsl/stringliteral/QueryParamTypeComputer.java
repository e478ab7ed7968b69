/*
 * Tags string literals with the "Query-param" type, the type QueryParamContentProcessor matches. A
 * literal qualifies when it appears in a setparameter or установитьпараметр invocation whose
 * source type is "Query". The same fixed invocation set and source type list are returned for
 * every feature access.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.AbstractInvocationTypeComputer;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

public class QueryParamTypeComputer
    extends AbstractInvocationTypeComputer
{

    /**
     * Invocation names are stored in lower case, each paired with index 0.
     */
    public static final Set<Pair<String, Integer>> DYNAMIC_INVOCATION =
        ImmutableSet.<Pair<String, Integer>> builder()
            .add(Tuples.create("setparameter", 0)) //$NON-NLS-1$
            .add(Tuples.create("установитьпараметр", 0)) //$NON-NLS-1$
            .build();

    @Override
    public int order()
    {
        return 3000;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Query-param";
    }

    @Override
    protected Set<Pair<String, Integer>> getDynamicInvocationParams(DynamicFeatureAccess featureAccess)
    {
        return DYNAMIC_INVOCATION;
    }

    @Override
    protected Collection<String> getDynamicInvocationSourceTypes(DynamicFeatureAccess fa)
    {
        // Restricts the matched invocations to values whose type is "Query".
        return Arrays.asList("Query");
    }

}
