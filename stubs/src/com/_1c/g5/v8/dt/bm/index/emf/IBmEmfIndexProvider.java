package com._1c.g5.v8.dt.bm.index.emf;

import com._1c.g5.modeling.xtext.scoping.ISliceFilter;

import java.util.Collection;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the host IDE: the index of a project's model objects by their type and name.
 */
public interface IBmEmfIndexProvider
{
    /** @return the descriptions of the objects of the type with the name */
    Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, QualifiedName name, boolean ignoreCase);

    /** @return the descriptions of the objects of the type that every filter takes */
    Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, Collection<ISliceFilter> filters);
}
