/*
 * Decides whether a string literal has the "Standard" content type by locating its calling context
 * and asking the injected string-literal service about it. getContextData finds the literal's
 * enclosing invocation, else operator-style creator, else function-style creator, and packs the
 * container, its parameter list and the literal's position in that list into a triple.
 * computeIsValidForSupportedType accepts the literal only when that triple exists, the position is
 * not -1 and the service finds the context appropriate.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FunctionStyleCreator;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContextTypeComputer;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

public class StandardTypeComputer implements ContextTypeComputer
{
    private final IAvailableStringLiteralServiceProvider stringLiteralsService;

    /**
     * @param stringLiteralsService сервис для контекста использования строковых литералов
     */
    @Inject
    public StandardTypeComputer(IAvailableStringLiteralServiceProvider stringLiteralsService)
    {
        this.stringLiteralsService = stringLiteralsService;
    }

    @Override
    public int order()
    {
        return 11000;
    }

    @Override
    public String getSupportedType()
    {
        return "Standard";
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal,
            List<String> content, Environments envs)
    {
        Triple<EObject, List<Expression>, Integer> context = getContextData(literal);
        // No container, or a position of -1, gives false without consulting the service; for
        // example a literal in f("a" + "b") is not itself a parameter of f, so indexOf yields -1.
        if (context != null && context.getThird() != -1)
        {
            if (this.stringLiteralsService.isAppropriate(context))
            {
                return true;
            }
        }
        return false;
    }

    private @Nullable Triple<EObject, List<Expression>, Integer> getContextData(StringLiteral literal)
    {
        // Invocations are looked for first, so a literal inside a creator that is an argument of a
        // call gets the call as its context, where its position is -1.
        Invocation inv = EcoreUtil2.getContainerOfType(literal, Invocation.class);
        if (inv != null)
        {
            return Tuples.create(inv, inv.getParams(), inv.getParams().indexOf(literal));
        }

        OperatorStyleCreator osc = EcoreUtil2.getContainerOfType(literal, OperatorStyleCreator.class);

        // Determinate type
        if (osc != null && osc.getType() != null)
        {
            return Tuples.create(osc, osc.getParams(), osc.getParams().indexOf(literal));
        }
        if (osc != null && osc.getType() == null)
        {
            // A creator without a type always yields -1, so the literal is rejected.
            return Tuples.create(osc, osc.getParams(), -1);
        }

        // Determinate type name
        FunctionStyleCreator fsc = EcoreUtil2.getContainerOfType(literal, FunctionStyleCreator.class);

        if (fsc != null && fsc.getTypes() != null && !fsc.getTypes().isEmpty())
        {
            // A function-style creator has only its type-name expression as a parameter. The index
            // is 0 when the literal is that expression itself, else -1.
            return Tuples.create(fsc, Arrays.asList(fsc.getTypeNameExpression()),
                    fsc.getTypeNameExpression() == literal ? 0 : -1);
        }
        if (fsc != null && (fsc.getTypes() == null || fsc.getTypes().isEmpty()))
        {
            return Tuples.create(fsc, Arrays.asList(fsc.getTypeNameExpression()), -1);
        }

        // Null means the literal lies in none of the three kinds of container.
        return null;
    }
}
