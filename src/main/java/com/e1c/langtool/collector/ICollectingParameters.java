package com.e1c.langtool.collector;

import java.util.Collection;

/**
 * The options of one collecting run.
 */
public interface ICollectingParameters
{
    /** Model and interface strings, without computed ones. */
    ICollectingParameters DEFAULT = CollectingParameters.builder().collectModel().collectInterface().build();

    boolean isCollectModelStrings();

    boolean isCollectInterfaceStrings();

    boolean isCollectEmptyValue();

    CollectModelType getCollectModelType();

    /** @return the codes of the languages whose strings are collected, all when empty */
    Collection<String> getLanguages();

    /** @return the errors of the run, to add to */
    Collection<CollectingException> getErrors();

    /**
     * Which values are collected: the stored ones, or also the computed ones.
     */
    enum CollectModelType
    {
        STORED, ALL
    }
}
