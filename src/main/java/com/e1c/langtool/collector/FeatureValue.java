package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;

import java.util.Map;

/**
 * One collected translatable value: its key, its strings by language code and its flags.
 */
public interface FeatureValue
{
    ContextTranslationKey getContextKey();

    /** @return the value's strings by language code, to fill */
    Map<String, String> getLocalStrings();

    /** @return whether the value is computed from other values rather than translated */
    boolean isComputedValue();

    /** @return whether the value is the name of a method the code calls but nothing declares */
    boolean isUnknown();

    boolean isTag();
}
