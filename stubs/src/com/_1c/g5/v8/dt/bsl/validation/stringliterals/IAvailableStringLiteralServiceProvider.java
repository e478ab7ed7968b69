package com._1c.g5.v8.dt.bsl.validation.stringliterals;

import com._1c.g5.v8.dt.bsl.model.Expression;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Triple;

/**
 * Stand-in for the host IDE: knows which arguments of platform methods and constructors take one
 * of the platform's standard strings.
 */
public interface IAvailableStringLiteralServiceProvider
{
    /**
     * @param context the call or creator, its arguments and the index of the literal among them
     * @return whether a standard string stands there
     */
    boolean isAppropriate(Triple<EObject, List<Expression>, Integer> context);

    /**
     * @param context the call or creator, its arguments and the index of the literal among them
     * @return the references of the standard string to the objects it names, each with the index
     *     of the name among the string's dotted names
     */
    List<IReferenceDescription> getReferenceDescriptions(Triple<EObject, List<Expression>, Integer> context,
        IScopeProvider scopeProvider);
}
