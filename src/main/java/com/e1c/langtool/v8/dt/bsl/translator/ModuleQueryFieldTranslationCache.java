/*
 * Holds, for each Environmental object keyed by its EMF URI, a map from query field names to their
 * translations. The add methods merge field maps into that entry, and getTranslation reads a
 * single field from it.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.mcore.Environmental;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ModuleQueryFieldTranslationCache
{
    
    private Map<URI, Map<String, String>> qlFieldTranslation = Maps.newConcurrentMap();
    
    /**
     * add all fields in query
     */
    public void add(Environmental environmental, List<Map<String, String>> fieldMaps)
    {
        // A null list or owner is ignored; each map in the list is merged in order.
        if (fieldMaps == null || environmental == null)
        {
            return;
        }
        for (Map<String, String> map : fieldMaps)
        {
            add(environmental, map);
        }
    }
 
    public void add(Environmental environmental, Map<String, String> fieldMap)
    {
        // A null map or owner is ignored.
        if (fieldMap == null || environmental == null)
        {
            return;
        }
        
        URI uri = EcoreUtil.getURI(environmental);
        Map<String, String> data = qlFieldTranslation.get(uri);
        // The first map for a URI becomes the entry. Later maps are merged into it with putAll, so
        // a field added twice keeps the later translation.
        if (data == null)
        {
            qlFieldTranslation.put(uri, fieldMap);
        }
        else
        {
            data.putAll(fieldMap);
        }
    }
    
    public String getTranslation(Environmental environmental, String fieldName)
    {
        // An unknown owner or field name yields null.
        Map<String, String> data = qlFieldTranslation.get(EcoreUtil.getURI(environmental));
        if (data == null)
        {
            return null;
        }
        return data.get(fieldName);
    }
    
}
