/*
 * Types come from a recursive walk of what each object names, with one visited set per top-level
 * call, so an object met again adds nothing and the walk ends.
 */
package com._1c.g5.v8.dt.bsl.resource;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.model.FunctionStyleCreator;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Literal;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.ReturnStatement;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import host.Platform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Stand-in for the host IDE: the types of BSL expressions as far as the code shows them: a
 * literal's type, the type a creator names, the types of the values assigned to a variable, the
 * types of the platform property an access names, and the types a function of the module returns.
 */
@Singleton
public class TypesComputer
{
    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

    public List<TypeItem> computeTypes(EObject object, Environments envs)
    {
        // The envs argument is ignored here and types are computed as for all environments, unlike
        // the host's computer, which limits them to the given environments.
        return new ArrayList<>(compute(object, new HashSet<>()));
    }

    public List<TypeItem> compute(EObject object, Environments envs)
    {
        return computeTypes(object, envs);
    }

    private Set<TypeItem> compute(EObject object, Set<EObject> visited)
    {
        Set<TypeItem> types = new LinkedHashSet<>();
        if (object == null || !visited.add(object))
            return types;
        if (object instanceof OperatorStyleCreator)
        {
            if (((OperatorStyleCreator)object).getType() != null)
                types.add(((OperatorStyleCreator)object).getType());
        }
        else if (object instanceof FunctionStyleCreator)
            types.addAll(((FunctionStyleCreator)object).getTypes());
        else if (object instanceof Literal)
        {
            TypeItem type = Platform.type(object.eClass().getName().replace("Literal", "")); //$NON-NLS-1$ //$NON-NLS-2$
            if (type != null)
                types.add(type);
        }
        else if (object instanceof DynamicFeatureAccess)
            types.addAll(dynamicFeatureAccessComputer.getTypes((DynamicFeatureAccess)object, Environments.ALL));
        else if (object instanceof Invocation)
            types.addAll(compute(((Invocation)object).getMethodAccess(), visited));
        else if (object instanceof StaticFeatureAccess)
        {
            for (FeatureEntry entry : ((StaticFeatureAccess)object).getFeatureEntries())
                types.addAll(compute(entry.getFeature(), visited));
        }
        else if (object instanceof Variable)
        {
            EObject scope = object.eContainer() instanceof StaticFeatureAccess
                ? EcoreUtil2.getContainerOfType(object, com._1c.g5.v8.dt.bsl.model.Method.class) : null;
            for (SimpleStatement statement : EcoreUtil2.eAllOfType(
                scope != null ? scope : EcoreUtil2.getRootContainer(object), SimpleStatement.class))
            {
                if (statement.getLeft() instanceof StaticFeatureAccess && ((StaticFeatureAccess)statement.getLeft())
                    .getFeatureEntries()
                    .stream()
                    .anyMatch(entry -> entry.getFeature() == object))
                    types.addAll(compute(statement.getRight(), visited));
            }
        }
        else if (object instanceof Property)
            types.addAll(((Property)object).getTypes());
        else if (object instanceof Function)
        {
            for (ReturnStatement statement : EcoreUtil2.eAllOfType(object, ReturnStatement.class))
                types.addAll(compute(statement.getExpression(), visited));
        }
        return types;
    }
}
