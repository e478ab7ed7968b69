/*
 * Identifies a translatable value by the workspace path of its resource and its feature key, on
 * top of the settings and source text that the dictionary key keeps. Both constructors end in the
 * path one, so an IFile is reduced to its full path string when the key is made. The resource id
 * is rebuilt from that string on each request. Equality and hashing cover all four parts, so keys
 * with the same text and settings stay distinct when their path or feature key differs.
 */
package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A translation key of a value in a resource.
 */
public class ContextTranslationKeyImpl
    extends DictionaryTranslationKey
    implements ContextTranslationKey
{
    private final String fullPath;

    private final FeatureKey featureKey;

    public ContextTranslationKeyImpl(IFile resource, FeatureKey featureKey, FeatureSettings featureSettings,
        String value)
    {
        // A null resource gives a null path, which getResourceId then reports as null.
        this(resource == null ? null : resource.getFullPath().toString(), featureKey, featureSettings, value);
    }

    public ContextTranslationKeyImpl(String fullPath, FeatureKey featureKey, FeatureSettings featureSettings,
        String value)
    {
        super(featureSettings, value);
        this.fullPath = fullPath;
        this.featureKey = featureKey;
    }

    @Override
    public FeatureKey getFeatureKey()
    {
        return featureKey;
    }

    @Override
    public String getFullPath()
    {
        return fullPath;
    }

    @Override
    public IPath getResourceId()
    {
        // A new Path is built from the stored string on every call; none is cached.
        return fullPath == null ? null : new Path(fullPath);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Uses instanceof, so subclasses of this class can compare equal, but a
        // PersistableFeatureValue wrapping an equal key does not.
        if (!(obj instanceof ContextTranslationKeyImpl))
            return false;
        ContextTranslationKeyImpl other = (ContextTranslationKeyImpl)obj;
        return Objects.equals(fullPath, other.fullPath) && Objects.equals(featureKey, other.featureKey)
            && Objects.equals(getFeatureSettings(), other.getFeatureSettings()) && Objects.equals(getValue(), other.getValue());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fullPath, featureKey, getFeatureSettings(), getValue());
    }

    @Override
    public String toString()
    {
        // For example, path /P/a.bsl with key Method/Foo gives "/P/a.bsl:Method/Foo " followed by
        // the settings, " = " and the text.
        return fullPath + ":" + featureKey + " " + getFeatureSettings() + " = " + getValue(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
