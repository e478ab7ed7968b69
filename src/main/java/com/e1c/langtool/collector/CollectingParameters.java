/*
 * Holds the options of one collecting run, which are set only through the Builder. The Builder
 * fills one instance and returns that same instance from build. With no builder calls, every flag
 * is false, modelType is STORED, and languages and errors are empty mutable lists. getLanguages
 * and getErrors hand out these lists themselves, so callers add to them directly.
 */
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The options of a collecting run, made with {@link #builder()}.
 */
public final class CollectingParameters
    implements ICollectingParameters
{
    private boolean model;

    private boolean interfaceStrings;

    private boolean emptyValue;

    /**
     * Stays STORED until collectComputedStrings sets ALL; no builder call sets it back.
     */
    private CollectModelType modelType = CollectModelType.STORED;

    /**
     * Set only by enableCache; no getter reads it.
     */
    private boolean cache;

    private final List<String> languages = new ArrayList<>();

    /**
     * ICollectingParameters.DEFAULT is built once, so every run that uses DEFAULT adds to this
     * same list.
     */
    private final List<CollectingException> errors = new ArrayList<>();

    private CollectingParameters()
    {
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public boolean isCollectModelStrings()
    {
        return model;
    }

    @Override
    public boolean isCollectInterfaceStrings()
    {
        return interfaceStrings;
    }

    @Override
    public boolean isCollectEmptyValue()
    {
        return emptyValue;
    }

    @Override
    public CollectModelType getCollectModelType()
    {
        return modelType;
    }

    @Override
    public Collection<String> getLanguages()
    {
        return languages;
    }

    @Override
    public Collection<CollectingException> getErrors()
    {
        return errors;
    }

    /**
     * Builds the parameters.
     */
    public static final class Builder
    {
        private final CollectingParameters parameters = new CollectingParameters();

        public Builder collectModel()
        {
            parameters.model = true;
            return this;
        }

        public Builder collectInterface()
        {
            parameters.interfaceStrings = true;
            return this;
        }

        public Builder collectComputedStrings()
        {
            parameters.modelType = CollectModelType.ALL;
            return this;
        }

        /** Lets the collecting keep what it computes for the objects for later runs. */
        public Builder enableCache()
        {
            parameters.cache = true;
            return this;
        }

        /**
         * Returns the builder's own instance, so a builder call made after build still changes the
         * returned parameters, and a second build returns the same object.
         */
        public CollectingParameters build()
        {
            return parameters;
        }
    }
}
