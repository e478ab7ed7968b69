package com.e1c.langtool.v8.dt.translator;

import com.google.inject.Provider;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.URI;

/**
 * The translated names of model objects in a translation session, by the objects' URIs.
 */
public class ModelNameTranslationCache
    implements SessionCache
{
    private final Map<URI, String> translations = new ConcurrentHashMap<>();

    private final Set<URI> computing = ConcurrentHashMap.newKeySet();

    /** @return the translation of the object, or null */
    public String getTranslation(URI uri)
    {
        return translations.get(uri);
    }

    /**
     * @return the translation of the object, computed and kept when not yet known; null while it
     *     is being computed, so that computing the translations of objects that depend on each
     *     other ends
     */
    public String getTranslation(URI uri, Provider<String> computeIfAbsent)
    {
        String translation = translations.get(uri);
        if (translation == null && computing.add(uri))
        {
            try
            {
                translation = computeIfAbsent.get();
            }
            finally
            {
                computing.remove(uri);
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
