package com._1c.g5.v8.dt.mcore;

import host.Model;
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

    default EList<Event> getEvents()
    {
        return Model.get(this, "events"); //$NON-NLS-1$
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
