package com.e1c.langtool;

/**
 * Something to collect translatable values from: a model object or a query schema.
 */
public final class TranslationSource
{
    private final Object source;

    TranslationSource(Object source)
    {
        this.source = source;
    }

    public Object getSource()
    {
        return source;
    }
}
