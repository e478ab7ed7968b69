package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.core.runtime.IPath;

/**
 * A translation key of a value in a resource, at its feature key there.
 */
public interface ContextTranslationKey
    extends TranslationKey
{
    FeatureKey getFeatureKey();

    /** @return the workspace path of the resource */
    String getFullPath();

    /** @return the workspace path of the resource, or null when the key has none */
    IPath getResourceId();
}
