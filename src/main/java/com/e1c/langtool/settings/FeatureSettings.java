package com.e1c.langtool.settings;

/**
 * One kind of translatable value: its name and its flags.
 */
public interface FeatureSettings
{
    String getName();

    /** @return whether the value is an identifier */
    boolean isId();

    boolean isModel();

    boolean isInterface();

    boolean isMultiLine();

    boolean isCamelCase();

    boolean isTag();

    /** @return whether the value's translation in its context is preferred to the common one */
    boolean isPreferContext();

    boolean isUnique();
}
