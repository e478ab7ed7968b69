package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.platform.version.Version;
import host.Model;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Property of the platform's type and context model.
 */
public interface Property
    extends DuallyNamedElement
{
    /** @return the types of the property's type container, empty without one */
    default EList<TypeItem> getTypes()
    {
        TypeContainerRef container = getTypeContainer();
        return container == null ? ECollections.emptyEList() : container.allTypes();
    }

    default TypeContainerRef getTypeContainer()
    {
        return Model.get(this, "typeContainer"); //$NON-NLS-1$
    }

    default void setTypeContainer(TypeContainerRef value)
    {
        Model.set(this, "typeContainer", value); //$NON-NLS-1$
    }

    /** @return the environments in which the property is available; all when the context says none */
    default Environments getEnvironments()
    {
        Environments value = Model.get(this, "environments"); //$NON-NLS-1$
        return value == null ? Environments.ALL : value;
    }

    /** @return the version since which the property is deprecated, or null */
    default Version getDeprecatedSince()
    {
        return Model.get(this, "deprecatedSince"); //$NON-NLS-1$
    }

    /** @return whether the property's value (or its members) comes from the configuration's metadata */
    default boolean isDependsOnMetadata()
    {
        return Model.get(this, "dependsOnMetadata"); //$NON-NLS-1$
    }

    default boolean isReadable()
    {
        return Model.get(this, "readable"); //$NON-NLS-1$
    }

    default void setReadable(boolean value)
    {
        Model.set(this, "readable", value); //$NON-NLS-1$
    }

    default boolean isWritable()
    {
        return Model.get(this, "writable"); //$NON-NLS-1$
    }

    default void setWritable(boolean value)
    {
        Model.set(this, "writable", value); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Property
    {
    }
}
