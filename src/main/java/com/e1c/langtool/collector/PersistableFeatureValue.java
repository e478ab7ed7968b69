/*
 * Wraps a context key together with the computed, unknown and tag flags and an optional code
 * context, and serves as a ContextTranslationKey itself by passing every key getter to the wrapped
 * key. Every public constructor ends in the private one, and the file and path forms first build a
 * ContextTranslationKeyImpl. localStrings starts empty and is filled by callers through
 * getLocalStrings. Neither equals nor hashCode is overridden, so two instances compare by identity
 * even when their keys are equal.
 */
package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * A collected value as the storage keeps it, optionally with the code around it; it is the context
 * translation key of its value.
 */
public class PersistableFeatureValue
    implements FeatureValue, ContextTranslationKey
{
    private final ContextTranslationKey contextKey;

    private final boolean computed;

    private final boolean unknown;

    private final boolean tag;

    private final String codeContext;

    /**
     * A LinkedHashMap keeps the language codes in the order they are added; getLocalStrings
     * returns this map itself.
     */
    private final Map<String, String> localStrings = new LinkedHashMap<>();

    public PersistableFeatureValue(ContextTranslationKey contextKey, boolean computed)
    {
        // Leaves codeContext null and unknown and tag false.
        this(contextKey, computed, null);
    }

    public PersistableFeatureValue(ContextTranslationKey contextKey, boolean computed, String codeContext)
    {
        // Only the seven-argument IFile constructor sets unknown or tag to true; every other path
        // passes false.
        this(contextKey, computed, false, false, codeContext);
    }

    public PersistableFeatureValue(IFile file, FeatureKey key, FeatureSettings settings, String value,
        boolean computed)
    {
        // A null file gives a key whose path and resource id are null.
        this(new ContextTranslationKeyImpl(file, key, settings, value), computed);
    }

    public PersistableFeatureValue(String fullPath, FeatureKey key, FeatureSettings settings, String value,
        boolean computed)
    {
        this(new ContextTranslationKeyImpl(fullPath, key, settings, value), computed);
    }

    public PersistableFeatureValue(IFile file, FeatureKey key, FeatureSettings settings, String value,
        boolean computed, boolean unknown, boolean tag)
    {
        // No code context can be given with the unknown and tag flags, so codeContext is null
        // here.
        this(new ContextTranslationKeyImpl(file, key, settings, value), computed, unknown, tag, null);
    }

    private PersistableFeatureValue(ContextTranslationKey contextKey, boolean computed, boolean unknown,
        boolean tag, String codeContext)
    {
        this.contextKey = contextKey;
        this.computed = computed;
        this.unknown = unknown;
        this.tag = tag;
        this.codeContext = codeContext;
    }

    @Override
    public ContextTranslationKey getContextKey()
    {
        return contextKey;
    }

    @Override
    public FeatureKey getFeatureKey()
    {
        // The key getters dereference contextKey, so an instance built with a null key throws
        // NullPointerException from any of them.
        return contextKey.getFeatureKey();
    }

    @Override
    public String getFullPath()
    {
        return contextKey.getFullPath();
    }

    @Override
    public IPath getResourceId()
    {
        return contextKey.getResourceId();
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return contextKey.getFeatureSettings();
    }

    @Override
    public String getValue()
    {
        return contextKey.getValue();
    }

    @Override
    public Map<String, String> getLocalStrings()
    {
        return localStrings;
    }

    @Override
    public boolean isComputedValue()
    {
        return computed;
    }

    @Override
    public boolean isUnknown()
    {
        return unknown;
    }

    @Override
    public boolean isTag()
    {
        return tag;
    }

    /** @return the lines of code around the value, or null */
    public String getCodeContext()
    {
        return codeContext;
    }
}
