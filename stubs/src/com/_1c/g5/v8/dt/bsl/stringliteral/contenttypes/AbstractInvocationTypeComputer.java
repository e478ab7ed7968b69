package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: types a literal that is an argument of a call, by the called method's
 * name in lower case and the argument's index; a method called on a value may also be required to
 * be called on a value of one of some types.
 */
public abstract class AbstractInvocationTypeComputer
    implements ContextTypeComputer
{
    @Inject
    private TypesComputer typesComputer;

    @Override
    public int order()
    {
        return 1000;
    }

    protected Collection<Pair<String, Integer>> getStaticInvocationParams(StaticFeatureAccess access)
    {
        return Set.of();
    }

    protected Set<Pair<String, Integer>> getDynamicInvocationParams(DynamicFeatureAccess access)
    {
        return Set.of();
    }

    /** @return the names of the types the method must be called on, none for any */
    protected Collection<String> getDynamicInvocationSourceTypes(DynamicFeatureAccess access)
    {
        return List.of();
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content, Environments envs)
    {
        if (!(literal.eContainer() instanceof Invocation))
            return false;
        Invocation invocation = (Invocation)literal.eContainer();
        Pair<String, Integer> argument = Tuples.create(invocation.getMethodAccess().getName().toLowerCase(Locale.ROOT),
            invocation.getParams().indexOf(literal));
        if (invocation.getMethodAccess() instanceof StaticFeatureAccess)
            return getStaticInvocationParams((StaticFeatureAccess)invocation.getMethodAccess()).contains(argument);
        DynamicFeatureAccess access = (DynamicFeatureAccess)invocation.getMethodAccess();
        Collection<String> sourceTypes = getDynamicInvocationSourceTypes(access);
        return getDynamicInvocationParams(access).contains(argument) && (sourceTypes.isEmpty()
            || typesComputer.computeTypes(access.getSource(), envs)
                .stream()
                .anyMatch(type -> sourceTypes.contains(McoreUtil.getTypeName(type))));
    }
}
