package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.List;

/**
 * Stand-in for the host IDE: the argument of {@code NStr(...)}.
 */
public class NstrTypeComputer
    implements ContextTypeComputer
{
    /** @return whether the call is one of NStr */
    public static boolean isNls(Invocation invocation)
    {
        return invocation.getMethodAccess() instanceof StaticFeatureAccess
            && ("NStr".equalsIgnoreCase(invocation.getMethodAccess().getName()) //$NON-NLS-1$
                || "НСтр".equalsIgnoreCase(invocation.getMethodAccess().getName())); //$NON-NLS-1$
    }

    @Override
    public String getSupportedType()
    {
        return "NStr"; //$NON-NLS-1$
    }

    @Override
    public int order()
    {
        return 100;
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content, Environments envs)
    {
        return literal.eContainer() instanceof Invocation && isNls((Invocation)literal.eContainer())
            && ((Invocation)literal.eContainer()).getParams().indexOf(literal) == 0;
    }
}
