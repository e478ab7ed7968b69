package com.e1c.langtool.v8.dt.storage;

import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;

import java.util.Map;

/**
 * Base of the dictionaries built from the platform's context definitions: besides the names of its
 * types and their members, the terms of the database views of metadata objects.
 */
public abstract class AbstractContextDefCache
{
    private final InternalizeDbViewTermsProvider terms = new InternalizeDbViewTermsProvider();

    /**
     * @param russian whether the terms are by their Russian names, else by their English ones
     * @return the other language's term of each term
     */
    protected Map<String, String> getExtraTerms(boolean russian)
    {
        return terms.getTerms(russian);
    }
}
