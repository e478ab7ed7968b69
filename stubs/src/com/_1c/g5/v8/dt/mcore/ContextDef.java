package com._1c.g5.v8.dt.mcore;

import host.Model;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: ContextDef of the platform's type and context model.
 */
public interface ContextDef
    extends EObject
{
    /** @return the methods that this context itself declares */
    default EList<Method> getMethods()
    {
        return Model.get(this, "methods"); //$NON-NLS-1$
    }

    /** @return the properties that this context itself declares */
    default EList<Property> getProperties()
    {
        return Model.get(this, "properties"); //$NON-NLS-1$
    }

    /**
     * @return the methods of this context and of the contexts of its type's parent types; a
     *     parent's method that this context redeclares (by English name) comes once
     */
    default EList<Method> allMethods()
    {
        return all(this, ContextDef::getMethods);
    }

    /**
     * @return the properties of this context and of the contexts of its type's parent types; a
     *     parent's property that this context redeclares (by English name) comes once
     */
    default EList<Property> allProperties()
    {
        return all(this, ContextDef::getProperties);
    }

    private static <T extends NamedElement> EList<T> all(ContextDef context, Function<ContextDef, List<T>> members)
    {
        EList<T> all = new BasicEList<>();
        Set<String> names = new HashSet<>();
        Set<EObject> visited = new HashSet<>();
        ContextDef current = context;
        while (current != null && visited.add(current))
        {
            for (T member : members.apply(current))
                if (names.add(String.valueOf(member.getName()).toLowerCase(Locale.ROOT)))
                    all.add(member);
            Type parent = current.eContainer() instanceof Type ? ((Type)current.eContainer()).getParentType() : null;
            current = parent == null ? null : parent.getContextDef();
        }
        return ECollections.unmodifiableEList(all);
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements ContextDef
    {
    }
}
