package com.e1c.langtool.v8.dt.translator;

import com.google.inject.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.URI;

/**
 * The translated names of model objects in a translation session, by the objects' URIs.
 */
public class ModelNameTranslationCache
    implements SessionCache
{
    private final Map<URI, String> translations = new ConcurrentHashMap<>();

    private final Map<URI, Integer> computing = new ConcurrentHashMap<>();

    /** @return the translation of the object, or null */
    public String getTranslation(URI uri)
    {
        return translations.get(uri);
    }

    /**
     * @return the translation of the object, computed and kept when not yet known; asked again
     *     while it is computed, it is computed once more (a provider may ask the one it wraps),
     *     and null is given to a deeper request, so that computing the translations of objects
     *     that depend on each other ends
     */
    public String getTranslation(URI uri, Provider<String> computeIfAbsent)
    {
        String translation = translations.get(uri);
        if (translation == null && computing.getOrDefault(uri, 0) < 2)
        {
            computing.merge(uri, 1, Integer::sum);
            try
            {
                translation = computeIfAbsent.get();
            }
            finally
            {
                computing.computeIfPresent(uri, (key, depth) -> depth == 1 ? null : depth - 1);
            }
            if (translation != null)
                translations.put(uri, translation);
        }
        return translation;
    }

    public void putTranslation(URI uri, String translation)
    {
        translations.put(uri, translation);
    }

    @Override
    public void clear()
    {
        translations.clear();
    }
}
