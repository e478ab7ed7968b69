/*
 * Holds a settings name and eight flags. Only the Builder writes them, through the protected
 * constructor that subclasses also reach. Every flag starts false, and no builder call sets one
 * back to false. equals requires the exact same runtime class and compares the name and all eight
 * flags. hashCode uses only a subset of these, so equal settings still hash alike.
 */
package com.e1c.langtool.settings;

import java.util.Objects;

/**
 * Settings of values that are named by the settings alone, equal when their name and flags are.
 */
public class CommonFeatureSettings
    implements FeatureSettings
{
    private String name;

    private boolean id;

    private boolean model;

    private boolean interfaceValue;

    private boolean multiLine;

    private boolean camelCase;

    private boolean tag;

    private boolean preferContext;

    private boolean unique;

    protected CommonFeatureSettings()
    {
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isId()
    {
        return id;
    }

    @Override
    public boolean isModel()
    {
        return model;
    }

    @Override
    public boolean isInterface()
    {
        return interfaceValue;
    }

    @Override
    public boolean isMultiLine()
    {
        return multiLine;
    }

    @Override
    public boolean isCamelCase()
    {
        return camelCase;
    }

    @Override
    public boolean isTag()
    {
        return tag;
    }

    @Override
    public boolean isPreferContext()
    {
        return preferContext;
    }

    @Override
    public boolean isUnique()
    {
        return unique;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Comparing getClass keeps equality symmetric: an instance of a subclass never equals a
        // base instance, even when all their fields match.
        if (obj == null || obj.getClass() != getClass())
            return false;
        CommonFeatureSettings other = (CommonFeatureSettings)obj;
        return Objects.equals(name, other.name) && id == other.id && model == other.model
            && interfaceValue == other.interfaceValue && multiLine == other.multiLine && camelCase == other.camelCase
            && tag == other.tag && preferContext == other.preferContext && unique == other.unique;
    }

    @Override
    public int hashCode()
    {
        // Settings that differ only in id, multiLine, tag, preferContext or unique hash to the
        // same bucket but are still told apart by equals.
        return Objects.hash(name, model, interfaceValue, camelCase);
    }

    @Override
    public String toString()
    {
        // For example, name Title with the interface and camel case flags gives "Title (interface)
        // (camel case)". The other flags are not printed, so settings that differ only in them
        // print the same.
        return name + (interfaceValue ? " (interface)" : "") + (camelCase ? " (camel case)" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    /**
     * Builds the settings of a name.
     */
    public static class Builder<B extends Builder<B>>
    {
        /**
         * Protected so that a subclass builder can pass its own subclass instance through the
         * protected constructor and then set these shared fields.
         */
        protected final CommonFeatureSettings settings;

        public Builder()
        {
            this(new CommonFeatureSettings());
        }

        protected Builder(CommonFeatureSettings settings)
        {
            this.settings = settings;
        }

        /**
         * The unchecked cast holds only when each subclass passes its own type as B. Because of
         * erasure, nothing is checked here, and a wrong B fails with ClassCastException where the
         * result is used.
         */
        @SuppressWarnings("unchecked")
        private B self()
        {
            return (B)this;
        }

        public B setFeature(String name)
        {
            settings.name = name;
            return self();
        }

        public B setId()
        {
            settings.id = true;
            return self();
        }

        public B setModel()
        {
            settings.model = true;
            return self();
        }

        public B setInterface()
        {
            settings.interfaceValue = true;
            return self();
        }

        public B setMultiLine()
        {
            settings.multiLine = true;
            return self();
        }

        public B setCamelCase()
        {
            settings.camelCase = true;
            return self();
        }

        public B setTag()
        {
            settings.tag = true;
            return self();
        }

        public B setPreferContext()
        {
            settings.preferContext = true;
            return self();
        }

        public B setUnique()
        {
            settings.unique = true;
            return self();
        }

        /**
         * Returns the builder's own instance, not a copy, so builder calls made after build still
         * change it.
         */
        public FeatureSettings build()
        {
            return settings;
        }
    }
}
