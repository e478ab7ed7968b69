/*
 * Caches query field translations for one session, with one ModuleQueryFieldTranslationCache per
 * resource URI. put and getTranslation both create a module entry on first use, so even a lookup
 * for an unknown resource leaves an empty entry behind. clear with a URI or Resource removes one
 * resource's entry, and clear() removes all of them. The Resource overloads pass on
 * resource.getURI().
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.mcore.Environmental;
import com.e1c.langtool.v8.dt.translator.SessionCache;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class QueryFieldTranslationCache
    implements SessionCache
{

    /**
     * A concurrent map, so computeIfAbsent creates at most one entry per URI even when threads
     * race.
     */
    private Map<URI, ModuleQueryFieldTranslationCache> cache = Maps.newConcurrentMap();

    @Override
    public void clear()
    {
        cache.clear();
    }

    public void put(URI resourceUri, Environmental environmental,
        List<Map<String, String>> fieldMaps)
    {
        ModuleQueryFieldTranslationCache moduleCache =
            cache.computeIfAbsent(resourceUri, (k) -> new ModuleQueryFieldTranslationCache());
        moduleCache.add(environmental, fieldMaps);
    }

    public void put(Resource resource, Environmental environmental,
        List<Map<String, String>> fieldMaps)
    {
        put(resource.getURI(), environmental, fieldMaps);
    }

    public String getTranslation(URI resourceUri, Environmental environment, String clearFieldName)
    {
        ModuleQueryFieldTranslationCache moduleCache =
            cache.computeIfAbsent(resourceUri, (k) -> new ModuleQueryFieldTranslationCache());
        return moduleCache.getTranslation(environment, clearFieldName);
    }

    public String getTranslation(Resource resource, Environmental environment, String clearFieldName)
    {
        return getTranslation(resource.getURI(), environment, clearFieldName);
    }

    public void clear(URI resourceUri)
    {
        cache.remove(resourceUri);
    }

    public void clear(Resource resource)
    {
        clear(resource.getURI());
    }

}
