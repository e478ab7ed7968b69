/*
 * Answers en to ru and ru to en lookups of built-in BSL names from an index built out of the
 * platform's type, method and property descriptions. translate picks a boolean cache key from the
 * locale pair. getContextDefCache loads or reuses the ContextDefCache for that key in a Guava
 * cache, and getObjectTranslations reads its finished map. init counts how often each source name
 * pairs with each translation, then keeps each source's translations ordered by that count. An
 * index expires ten minutes after its last access and is cleared, so a later lookup builds a new
 * one.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Ctor;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.TypeSet;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.v8.dt.storage.AbstractContextDefCache;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Service provider for translation manager, provides BSL Object translations for all configuration objects 
 * with all existence objects translations .
 */
public class ContextDefExternalTranslationProvider extends AbstractContextDefCache implements IExternalTranslationProvider
{
  /**
   * Name of the type item looked up in init; the value types of that type's properties are added
   * to the index.
   */
  private static final String METADATA_OBJECT_ENUMERATED_PROPERTIES = "MetadataObjectEnumeratedProperties";
  
  private static final String LANGUAGE_CODE_EN = "en"; //$NON-NLS-1$
  private static final String LANGUAGE_CODE_RU = "ru"; //$NON-NLS-1$
  
  private static final Set<String> LANGUAGE_CODES = ImmutableSet.of(LANGUAGE_CODE_EN, LANGUAGE_CODE_RU);

  /**
   * getLanguages returns this same map whatever targetLocale is asked for, pairing each supported
   * code with its ScriptVariant name.
   */
  private static final Map<String, String> LANGUAGES = ImmutableMap.of( //
      LANGUAGE_CODE_EN, ScriptVariant.ENGLISH.getName(), //
      LANGUAGE_CODE_RU, ScriptVariant.RUSSIAN.getName());

  @Override
  public String getTranslationItemImageName()
  {
    return "icons/obj16/context_def.png"; //$NON-NLS-1$
  }

  /**
   * Returns an empty list for empty text or for any locale pair other than en to ru or ru to en.
   * The result is a new list, so a caller changing it leaves the shared index untouched.
   */
  @Override
  public List<String> translate(String text, String sourceLocale, String targetLocale)
  {
    List<String>  names = null;
    
    if (StringUtils.isNotEmpty(text))
    {
      ContextDefCache contextDef = null;
      if (LANGUAGE_CODE_EN.equalsIgnoreCase(sourceLocale) && LANGUAGE_CODE_RU.equalsIgnoreCase(targetLocale))
        contextDef = getContextDefCache(true);
      else if (LANGUAGE_CODE_RU.equalsIgnoreCase(sourceLocale) && LANGUAGE_CODE_EN.equalsIgnoreCase(targetLocale))
        contextDef = getContextDefCache(false);

      // Null here means the index failed to build; getContextDefCache has already logged the
      // error.
      if (contextDef == null)
        return Collections.emptyList();

      List<String> translations = contextDef.getObjectTranslations(text);
      if (!translations.isEmpty())
        names = Lists.newArrayList(translations);
    }
    
    return (names != null) ? names : Collections.emptyList();
  }
  
  /**
   * Runs the single-text translate on each text, so every text gets a list, possibly empty, and
   * duplicate texts collapse into one entry.
   */
  @Override
  public Map<String, List<String>> translate(List<String> texts, String sourceLocale, String targetLocale)
  {
    Map<String, List<String>> res = new HashMap<>();
    texts.forEach(text -> res.put(text, translate(text, sourceLocale, targetLocale)));
    return res;
  }

  @Override
  public Set<String> getLanguageCodes()
  {
    return LANGUAGE_CODES;
  }

  @Override
  public Map<String, String> getLanguages(String targetLocale)
  {
    return LANGUAGES;
  }
  
  /**
   * Minutes after the last access at which a cached index expires.
   */
  private static final long EXPARATION_MINUTES = 10;
  
  /**
   * Read by getMaxProjectContext each time an index is built.
   */
  @Inject
  private IV8ProjectManager  v8ProjectManager;
  
  /**
   * Must stay declared above cache: field initializers run in declaration order, and newCache
   * hands this listener to the builder.
   */
  private  RemovalListener<Boolean, ContextDefCache> listener = new CacheRemovalListener();
  /**
   * Holds at most two entries, key true for en to ru and key false for ru to en.
   */
  private  final Cache<Boolean, ContextDefCache> cache = newCache();

  private final class CacheRemovalListener implements RemovalListener<Boolean, ContextDefCache>
  {
    @Override
    public void onRemoval(RemovalNotification<Boolean, ContextDefCache> notification)
    {
      // Drops the map of the evicted index; a later lookup gets a new instance from the loader
      // rather than this one.
      notification.getValue().clear();
    }
  }

  private Cache<Boolean, ContextDefCache> newCache()
  {
    return CacheBuilder.newBuilder() //
        .expireAfterAccess(EXPARATION_MINUTES, TimeUnit.MINUTES) //
        .removalListener(listener) //
        .build();
  }
  
  /**
   * Key true builds an index from getName to getNameRu, and false builds the reverse. Returns null
   * after logging if building fails.
   */
  public ContextDefCache getContextDefCache(boolean isRussian)
  {
    try
    {
      // The loader runs once per key, even under concurrent calls. An exception from initialize
      // leaves the key without an instance, so the next call builds the index again.
      return cache.get(isRussian, () -> { //
        ContextDefCache contextDef = new ContextDefCache();
        contextDef.initialize(isRussian);
        return contextDef;
      });
    }
    catch (ExecutionException | UncheckedExecutionException e)
    {
      BslPlugin.logError(e);
      return null;
    }
  }
  
  /**
   * One index per direction. objects is written only by init and read only once initialized is
   * set, which checkAccess enforces.
   */
  private final class ContextDefCache
  {
    private Map<String, List<String>> objects = null;
    
    /**
     * Volatile, so the unlocked check in initialize sees a build finished by another thread,
     * together with the objects map written before the flag.
     */
    private volatile boolean    initialized = false;

    public ContextDefCache()
    {
    }
    
    /**
     * Checks the flag without the lock first, then builds under the instance lock. init checks the
     * flag again, so a caller that waited on the lock does not rebuild.
     */
    public void initialize(boolean isRussian)
    {
      if (initialized)
        return;

      synchronized (this)
      {
        init(isRussian);

        initialized = true;
      }
    }

    /**
     * Throws IllegalAccessError if the index was never built. After clearing, lookups throw until
     * a rebuild.
     */
    public synchronized void clear()
    {
      checkAccess();
      initialized = false;
      objects = null;
    }

    /**
     * Matching ignores case because objects is a case-insensitive TreeMap. A null or unknown name
     * gives an empty list; an unbuilt index throws.
     */
    public List<String> getObjectTranslations(String name)
    {
      if (name == null)
        return Collections.emptyList();

      checkAccess();
      List<String> translations = objects.get(name);
      if (translations != null)
        return translations;
      
      return Collections.emptyList();
    }

    private void init(boolean isRussian)
    {
      if (initialized)
        return;
      
      // Context for resolving proxies: the default language of the project with the highest
      // version, or null when there are no projects.
      EObject context = getMaxProjectContext();

      // BSL Supported objects
      IEObjectProvider provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM,
          Version.LATEST);
      Iterable<IEObjectDescription> items = provider.getEObjectDescriptions(null);

      // Translation data collected for every objects
      Map<String, Map<String, Integer>> objectsData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

      // Processed object types
      Set<String> processedTypes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

      // Fill types translations
      for (IEObjectDescription item : items)
      {
        EObject object = EcoreUtil.resolve(item.getEObjectOrProxy(), context);

        // Type names are recorded in processedTypes so that the property passes below skip these
        // types.
        if (object instanceof Type)
        {
          Type typeObject = (Type)object;
          process(typeObject, objectsData, isRussian);

          String typeName = McoreUtil.getTypeName(typeObject);
          if (typeName != null)
            processedTypes.add(typeName);
        }
        else if (object instanceof TypeSet)
        {
          // A type set adds its own name and then every type it contains.
          TypeSet typeSet = (TypeSet)object;

          appendTranslation(objectsData, typeSet, isRussian);
          String typeName = McoreUtil.getTypeName(typeSet);
          if (typeName != null)
            processedTypes.add(typeName);

          for (Type type : typeSet.getTypes())
          {
            process(type, objectsData, isRussian);
            typeName = McoreUtil.getTypeName(type);
            if (typeName != null)
              processedTypes.add(typeName);
          }
        }
      }

      // Fill methods for global context
      provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.METHOD, Version.LATEST);
      items = provider.getEObjectDescriptions(null);
      for (IEObjectDescription item : items)
      {
        EObject object = EcoreUtil.resolve(item.getEObjectOrProxy(), context);
        // Global methods add their names and the names of the parameters in each of their
        // parameter sets.
        if (object instanceof Method)
        {
          Method method = (Method)object;
          appendTranslation(objectsData, method, isRussian);
          for (ParamSet paramSet : method.getParamSet())
          {
            for (Parameter param : paramSet.getParams())
              appendTranslation(objectsData, param, isRussian);
          }
        }
      }

      // Fill properties for global context
      provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.PROPERTY, Version.LATEST);
      items = provider.getEObjectDescriptions(null);
      for (IEObjectDescription item : items)
      {
        EObject object = EcoreUtil.resolve(item.getEObjectOrProxy(), context);
        if (object instanceof Property)
        {
          Property property = (Property)object;

          appendTranslation(objectsData, property, isRussian);
          // Besides the property name, this call indexes the property's value types that the type
          // pass did not already record.
          process(property, objectsData, processedTypes, isRussian, context);
        }
      }

      // Process MetadataObjectEnumeratedProperties
      provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM, Version.LATEST);
      IEObjectDescription item = provider.getEObjectDescription(METADATA_OBJECT_ENUMERATED_PROPERTIES);
      if (item != null)
      {
        Type object = (Type)EcoreUtil.resolve(item.getEObjectOrProxy(), context);
        ContextDef contexDef = object.getContextDef();
        if (contexDef != null)
        {
          for (Property property : contexDef.allProperties())
          {
            // Only the value types of these properties are indexed here, not the property names.
            process(property, objectsData, processedTypes, isRussian, context);
          }
        }
      }

      // Append and extra custom translations
      appendExtraTranslation(objectsData, isRussian);
      
      // Apply translation object counters to the object
      Map<String, List<String>> objectBuilder = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

      for (Entry<String, Map<String, Integer>> entry : objectsData.entrySet())
      {
        // Orders translations by how often they were seen, most first. Example: source A seen
        // three times with X and once with Y gives [X, Y]. The sort is stable, and the inner map
        // is a case-insensitive TreeMap, so ties keep alphabetical order.
        List<String> value = entry.getValue().entrySet().stream()
            .sorted((o1, o2) -> o2.getValue() - o1.getValue())
            .map(Entry::getKey)
            .collect(Collectors.toList());
        
        objectBuilder.put(entry.getKey(), value);
      }
      
      // Set only once the whole map is built; initialize raises the flag after this.
      objects = objectBuilder;
    }

    /**
     * Does nothing when the property has no type container. Types reached here are not added to
     * processedTypes, so a type reached from several properties is counted once for each of them.
     */
    private void process(Property property, Map<String, Map<String, Integer>> objectsData, Set<String> processedTypes,
        boolean isRussian, EObject context)
    {
      if (property.getTypeContainer() == null)
        return;

      for (TypeItem propertyType : property.getTypes())
      {
        EObject resolvedPropertyType = EcoreUtil.resolve(propertyType, context);
        if (resolvedPropertyType instanceof Type)
        {
          Type typeObject = (Type)resolvedPropertyType;
          String typeName = McoreUtil.getTypeName(typeObject);

          if ((typeName != null) && !processedTypes.contains(typeName))
            process(typeObject, objectsData, isRussian);
        }
        else if (resolvedPropertyType instanceof TypeSet)
        {
          TypeSet typeSet = (TypeSet)resolvedPropertyType;

          String typeName = McoreUtil.getTypeName(typeSet);
          // The set's own name is checked apart from its member types, so members already seen are
          // skipped even when the set itself is new.
          if ((typeName != null) && !processedTypes.contains(typeName))
            appendTranslation(objectsData, typeSet, isRussian);

          for (Type type : typeSet.getTypes())
          {
            typeName = McoreUtil.getTypeName(type);
            if ((typeName != null) && !processedTypes.contains(typeName))
              process(type, objectsData, isRussian);
          }
        }
      }
    }
    
    /**
     * The key is ignored; the parameter lets this method serve as the computeIfAbsent function.
     * Because the map ignores case, translations that differ only in case share one counter.
     */
    private Map<String, Integer> createUsageData(String key)
    {
      return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }
    
    /**
     * Adds the type name and its constructor parameters. Events, properties and methods are added
     * only when the type has a context definition.
     */
    private void process(Type type, Map<String, Map<String, Integer>> data, boolean isRussian)
    {
      appendTranslation(data, type, isRussian);
      for (Ctor ctor : type.getCtors())
      {
        for (Parameter param : ctor.getParams())
          appendTranslation(data, param, isRussian);
      }

      ContextDef contextDef = type.getContextDef();
      if (contextDef == null)
        return;
      
      for (Event event : type.allEvents())
      {        
        appendTranslation(data, event, isRussian);
        for (ParamSet paramSet : event.getParamSet())
        {
          for (Parameter param : paramSet.getParams())
            appendTranslation(data, param, isRussian);
        }
      }
      process(contextDef, data, isRussian);
    }

    /**
     * Indexes property names only; property value types are not followed from here.
     */
    private void process(ContextDef contextDef, Map<String, Map<String, Integer>> data, boolean isRussian)
    {
      for (Property property : contextDef.allProperties())
      {
        appendTranslation(data, property, isRussian);
      }

      for (Method method : contextDef.allMethods())
      {
        appendTranslation(data, method, isRussian);
        for (ParamSet paramSet : method.getParamSet())
        {
          for (Parameter param : paramSet.getParams())
            appendTranslation(data, param, isRussian);
        }
      }
    }
    
    /**
     * With isRussian true the pair runs from getName to getNameRu, otherwise the reverse, matching
     * the cache key that translate chooses.
     */
    private void appendTranslation(Map<String, Map<String, Integer>> data, DuallyNamedElement element, boolean isRussian)
    {
      String source = isRussian ? element.getName() : element.getNameRu();
      String translation = isRussian ? element.getNameRu() : element.getName();
      process(data, source, translation);
    }
    
    /**
     * Extra terms come from getExtraTerms called with the negated flag. Each key is treated as a
     * source and its value as a translation, and they are counted like any element.
     */
    private void appendExtraTranslation(Map<String, Map<String, Integer>> data, boolean isRussian)
    {
      Map<String, String> enumTokens = getExtraTerms(!isRussian);
      for (Entry<String, String> element : enumTokens.entrySet())
      {
        process(data, element.getKey(), element.getValue());
      }
    }
    
    /**
     * Skips pairs where either side is empty, and pairs whose names are equal ignoring case.
     * Example: seeing A to X twice stores A with X counted 2. A later A to x adds to that counter
     * and keeps the spelling X, because TreeMap.put leaves the existing key in place.
     */
    private void process(Map<String, Map<String, Integer>> data, String source, String translation)
    {
      if (StringUtils.isNullOrEmpty(source) || StringUtils.isNullOrEmpty(translation)
          || source.equalsIgnoreCase(translation))
        return;

      // The equality check above uses the untrimmed text; keys are stored trimmed.
      source = source.trim();
      translation = translation.trim();

      Map<String, Integer> translations = data.computeIfAbsent(source, this::createUsageData);
      int count = translations.computeIfAbsent(translation, t -> 0);
      translations.put(translation, count + 1);
    }
    
    private EObject getMaxProjectContext()
    {
      // Get context for all objects from the latest project
      IV8Project v8Project = null;

      Collection<IV8Project> projects = v8ProjectManager.getProjects();
      for (IV8Project project : projects)
      {
        // Keeps the first project unless a later one has a strictly greater version, so among
        // equal versions the earliest listed wins.
        if (v8Project == null || project.getVersion().isGreaterThan(v8Project.getVersion()))
        {
          v8Project = project;
          continue;
        }
      }
      if (v8Project != null)
        return v8Project.getDefaultLanguage();
      
      return null;
    }
    
    /**
     * Guards every read of objects. IllegalAccessError is an Error, so handlers that catch only
     * Exception do not catch it.
     */
    private void checkAccess()
    {
      if (!initialized)
        throw new IllegalAccessError("Cache is not initialized yet."); //$NON-NLS-1$
    }
  }
}
