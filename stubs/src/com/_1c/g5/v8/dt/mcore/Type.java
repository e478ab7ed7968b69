package com._1c.g5.v8.dt.mcore;

import host.Model;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Type of the platform's type and context model.
 */
public interface Type
    extends TypeItem
{
    default ContextDef getContextDef()
    {
        return Model.get(this, "contextDef"); //$NON-NLS-1$
    }

    /** @return the events that the type itself declares */
    default EList<Event> getEvents()
    {
        return Model.get(this, "events"); //$NON-NLS-1$
    }

    /** @return the events of the type and of its parent types; a parent's event that the type redeclares comes once */
    default EList<Event> allEvents()
    {
        EList<Event> all = new BasicEList<>();
        Set<String> names = new HashSet<>();
        Set<Type> visited = new HashSet<>();
        for (Type type = this; type != null && visited.add(type); type = type.getParentType())
        {
            for (Event event : type.getEvents())
                if (names.add(String.valueOf(event.getName()).toLowerCase(Locale.ROOT)))
                    all.add(event);
        }
        return ECollections.unmodifiableEList(all);
    }

    default EList<Ctor> getCtors()
    {
        return Model.get(this, "ctors"); //$NON-NLS-1$
    }

    /** @return the types of the elements of a collection type, or null for other types */
    default TypeContainerRef getCollectionElementTypes()
    {
        return Model.get(this, "collectionElementTypes"); //$NON-NLS-1$
    }

    default boolean isIterable()
    {
        return Model.get(this, "iterable"); //$NON-NLS-1$
    }

    default boolean isIndexAccessible()
    {
        return Model.get(this, "indexAccessible"); //$NON-NLS-1$
    }

    default Type getParentType()
    {
        return Model.get(this, "parentType"); //$NON-NLS-1$
    }

    default void setParentType(Type value)
    {
        Model.set(this, "parentType", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Type
    {
    }
}
