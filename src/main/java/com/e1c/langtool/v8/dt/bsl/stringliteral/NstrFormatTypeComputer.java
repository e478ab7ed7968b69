/*
 * Recognizes a literal as Nstr-format content when it is an argument of an invocation that
 * NstrTypeComputer.isNls accepts. That invocation must itself be an argument, at a position listed
 * by the inherited getStaticInvocationParams, of a statically accessed method. The supported type
 * is "Nstr-format", with order 2000.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.FormatTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.NstrTypeComputer;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.Tuples;

public class NstrFormatTypeComputer extends FormatTypeComputer
{
    public int order() {
        return 2000;
    }

    public @NonNull String getSupportedType() {
        return "Nstr-format"; //$NON-NLS-1$
    }

    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content, Environments envs)
    {
        // Walks two levels up: from the literal to the accepting invocation, then to the enclosing
        // invocation that receives it as an argument.
        EObject parent = literal.eContainer();
        if (parent instanceof Invocation inv)
        {
            if (NstrTypeComputer.isNls(inv))
            {
                parent = inv.eContainer();
                if (parent instanceof Invocation inv2)
                {
                    FeatureAccess fa = inv2.getMethodAccess();
                    String name = fa.getName();
                    // Only static feature access counts. Any other kind of method access yields
                    // false.
                    if (fa instanceof StaticFeatureAccess sfa)
                    {
                        // The key is the lower-cased method name paired with the inner
                        // invocation's index among the arguments. Example: in Foo(x, NStr("..."))
                        // the key is ("foo", 1), and the literal qualifies only if that pair is
                        // listed.
                        final int parmIndex = inv2.getParams().indexOf(inv);
                        final var paramPos = Tuples.create(name.toLowerCase(), Integer.valueOf(parmIndex));
                        if (getStaticInvocationParams(sfa).contains(paramPos))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
