package com.e1c.langtool.v8.dt.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Computes the feature keys of the objects it supports; registered on the key computers
 * extension point and asked by the key provider.
 */
public abstract class AbstractFeatureKeyComputer
{
    public abstract boolean isSupported(EObject object);

    /** @return the key of the object, or null */
    public abstract FeatureKey computeFqn(EObject object);

    /** @return the key of the object's container, for objects with no key of their own */
    protected FeatureKey computeListOrParent(EObject object)
    {
        return object.eContainer() == null ? null : computeFqn(object.eContainer());
    }

    /** @return the key of the path's {@code .} separated segments, null for an empty path */
    protected FeatureKey toFeatureKey(String path)
    {
        return StringUtils.isNullOrEmpty(path) ? null : SegmentFeatureKey.create(List.of(path.split("\\."))); //$NON-NLS-1$
    }
}
