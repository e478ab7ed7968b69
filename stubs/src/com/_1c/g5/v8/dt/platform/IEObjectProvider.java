package com._1c.g5.v8.dt.platform;

import com._1c.g5.v8.dt.platform.version.Version;

import java.util.function.Predicate;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the host IDE: the objects of the platform context of one kind (types, global
 * methods, global properties) for one platform version, described by name.
 */
public interface IEObjectProvider
{
    /**
     * @param filter the descriptions to keep, or null for all
     * @return the descriptions of the objects
     */
    Iterable<IEObjectDescription> getEObjectDescriptions(Predicate<IEObjectDescription> filter);

    /** @return the description of the object of the English or Russian name, or null */
    IEObjectDescription getEObjectDescription(String name);

    /** @return a proxy of the object of the English or Russian name, to resolve, or null */
    EObject getProxy(String name);

    /**
     * The providers by the class of their objects and the platform version.
     */
    interface Registry
    {
        Registry INSTANCE = host.Platform::provider;

        /** @return the provider of the objects of the class (or of its subclasses), never null */
        IEObjectProvider get(EClass eClass, Version version);
    }
}
