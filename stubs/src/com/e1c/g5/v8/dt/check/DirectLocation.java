package com.e1c.g5.v8.dt.check;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's check framework: a place in the text of an object's resource.
 */
public class DirectLocation
{
    private final int offset;

    private final EObject object;

    /**
     * @param uri the resource, or null for the object's
     */
    public DirectLocation(int offset, int length, Object uri, EObject object)
    {
        this.offset = offset;
        this.object = object;
    }

    public int getOffset()
    {
        return offset;
    }

    public EObject getObject()
    {
        return object;
    }
}
