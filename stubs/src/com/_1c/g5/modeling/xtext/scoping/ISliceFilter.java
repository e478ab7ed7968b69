package com._1c.g5.modeling.xtext.scoping;

import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the host IDE: a filter of the descriptions of an index.
 */
public interface ISliceFilter
{
    /** @return whether the description is taken */
    boolean apply(IEObjectDescription description);
}
