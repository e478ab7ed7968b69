/*
 * Maps form event names between their English and Russian spellings, one mapping per platform
 * runtime version. getEventName looks up the version of the given context and reads a cached pair
 * of maps. On a miss, it takes a write lock and getOrLoadEventCache builds the pair. To build it,
 * getFormTypes resolves every listed form type for that version, getAllFormEvents gathers their
 * events, and names with more than one translation are reported and dropped. Each version is built
 * once and then served from the concurrent map without locking.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

@Singleton
public class EventNameProvider
{
    /**
     * Names of the form, form item and form extension types whose events feed the name maps; a
     * name the version's provider does not know is simply skipped.
     */
    private static final Collection<String> FORM_TYPE_NAMES;

    static
    {
        FORM_TYPE_NAMES = ImmutableList.<String>builder()
                .add("ManagedForm") //$NON-NLS-1$
                .add("ManagedFormExtensionForObjects") //$NON-NLS-1$
                .add("ManagedFormExtensionForConstants") //$NON-NLS-1$
                .add("ManagedFormExtensionForCatalogs") //$NON-NLS-1$
                .add("ManagedFormExtensionForDocuments") //$NON-NLS-1$
                .add("ManagedFormExtensionForChartOfCharacteristicsTypes") //$NON-NLS-1$
                .add("ManagedFormExtensionForReports") //$NON-NLS-1$
                .add("ManagedFormExtensionForBusinessProcesses") //$NON-NLS-1$
                .add("ManagedFormExtensionForTasks") //$NON-NLS-1$
                .add("ManagedFormExtensionForRecordSet") //$NON-NLS-1$
                .add("ManagedFormExtensionForInformationRegisterRecords") //$NON-NLS-1$
                .add("ManagedFormExtensionForDynamicLists") //$NON-NLS-1$
                .add("ManagedFormExtensionForSettingsComposer") //$NON-NLS-1$
                .add("ClientApplicationForm") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForObjects") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForConstants") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForCatalogs") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForDocuments") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForChartOfCharacteristicsTypes") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForReports") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForBusinessProcesses") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForTasks") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForRecordSet") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForInformationRegisterRecords") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForDynamicLists") //$NON-NLS-1$
                .add("ClientApplicationFormExtensionForSettingsComposer") //$NON-NLS-1$
                .add("FormField") //$NON-NLS-1$
                .add("FormFieldExtensionForACalendarField") //$NON-NLS-1$
                .add("FormFieldExtensionForAChartField") //$NON-NLS-1$
                .add("FormFieldExtensionForACheckBoxField") //$NON-NLS-1$
                .add("FormFieldExtensionForADendrogramField") //$NON-NLS-1$
                .add("FormFieldExtensionForAFormattedDocument") //$NON-NLS-1$
                .add("FormFieldExtensionForAGanttChartField") //$NON-NLS-1$
                .add("FormFieldExtensionForAGeographicalSchemaField") //$NON-NLS-1$
                .add("FormFieldExtensionForAGraphicalSchemaField") //$NON-NLS-1$
                .add("FormFieldExtensionForALabelField") //$NON-NLS-1$
                .add("FormFieldExtensionForAPeriodField") //$NON-NLS-1$
                .add("FormFieldExtensionForAPeriodField") //$NON-NLS-1$
                .add("FormFieldExtensionForAPictureField") //$NON-NLS-1$
                .add("FormFieldExtensionForAPlanner") //$NON-NLS-1$
                .add("FormFieldExtensionForAProgressBarField") //$NON-NLS-1$
                .add("FormFieldExtensionForARadioButtonField") //$NON-NLS-1$
                .add("FormFieldExtensionForASpreadsheetDocumentField") //$NON-NLS-1$
                .add("FormFieldExtensionForATextBox") //$NON-NLS-1$
                .add("FormFieldExtensionForATextDocument") //$NON-NLS-1$
                .add("FormFieldExtensionForATrackBarField") //$NON-NLS-1$
                .add("FormGroup") //$NON-NLS-1$
                .add("FormGroupExtensionForAButtonGroup") //$NON-NLS-1$
                .add("FormGroupExtensionForACommandBar") //$NON-NLS-1$
                .add("FormGroupExtensionForAGroupOfColumns") //$NON-NLS-1$
                .add("FormGroupExtensionForAPage") //$NON-NLS-1$
                .add("FormGroupExtensionForAPopup") //$NON-NLS-1$
                .add("FormGroupExtensionForAUsualGroup") //$NON-NLS-1$
                .add("FormGroupExtensionForPages") //$NON-NLS-1$
                .add("FormTable") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionAppearanceFields") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionAvailableFields") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionConditionalAppearance") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionFilter") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionGroupingFields") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionOptionsOfUserChoiceField") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionOrder") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionParameterValues") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionSelectedFields") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionSettingsStructure") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionSettingsStructureObject") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionUserFields") //$NON-NLS-1$
                .add("FormTableExtensionForDataCompositionUserSettings") //$NON-NLS-1$
                .add("FormTableExtensionForDynamicList") //$NON-NLS-1$
                .add("FormTableExtensionForFilter") //$NON-NLS-1$
                .add("FormTableExtensionForTabularSections") //$NON-NLS-1$
                .add("FormTableExtensionForValueList") //$NON-NLS-1$
                .add("FormTableExtensionForValueTable") //$NON-NLS-1$
                .add("FormTableExtensionForValueTree") //$NON-NLS-1$
                .add("FormDecoration") //$NON-NLS-1$
                .add("FormDecorationExtensionForALabel") //$NON-NLS-1$
                .add("FormDecorationExtensionForAPicture") //$NON-NLS-1$
                .build();
    }

    /**
     * Supplies the runtime version of a context object, which is the cache key, so callers in
     * different projects can get different mappings.
     */
    @Inject
    private IRuntimeVersionSupport versionSupport;

    /**
     * For each version, the first map goes from English name to Russian name and the second from
     * Russian name to English name, both immutable once stored.
     */
    private final Map<Version, Pair<Map<String, String>, Map<String, String>>> cache = Maps.newConcurrentMap();

    /**
     * Only the write lock is ever taken; it makes cache builds one at a time, while hits are read
     * straight from the concurrent map.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public EventNameProvider()
    {
        super();
    }

    /**
     * Returns the translation of eventName, or null when the name is unknown for the context's
     * version or has more than one translation. With isRussina true, eventName is looked up among
     * English names and the Russian form is returned; with false, the reverse.
     */
    public String getEventName(String eventName, boolean isRussina, EObject context)
    {
        Version version = versionSupport.getRuntimeVersion(context);
        // Unlocked fast path: once a version is stored it is never replaced, so a hit needs no
        // lock.
        Pair<Map<String, String>, Map<String, String>> content = cache.get(version);
        if (content == null)
        {
            // Several threads can miss together; the lock lets one build the maps while the rest
            // wait and then take the stored result from the recheck inside getOrLoadEventCache.
            Lock write = lock.writeLock();
            write.lock();
            try
            {
                content = getOrLoadEventCache(context, version);
            }
            finally
            {
                write.unlock();
            }
        }
        // Example: if the English map holds OnOpen to ПриОткрытии, getEventName("OnOpen", true,
        // ctx) returns ПриОткрытии, and getEventName("ПриОткрытии", false, ctx) returns OnOpen.
        return isRussina ? content.getFirst().get(eventName) : content.getSecond().get(eventName);
    }

    /**
     * Must be called under the write lock; returns the stored pair for the version, building and
     * storing it first if absent.
     */
    private Pair<Map<String, String>, Map<String, String>> getOrLoadEventCache(EObject context, Version version)
    {
        // Recheck after taking the lock, since another thread may have built this version while
        // this one waited.
        if (cache.containsKey(version))
        {
            return cache.get(version);
        }
        Collection<Event> events = getAllFormEvents(context, version);
        Map<String, Set<String>> builder = new HashMap<>();
        Map<String, Set<String>> builderRu = new HashMap<>();
        // Translations go into sets, so the same name pair reached through several form types
        // counts once and only truly different translations make a set larger than one.
        for (Event event : events)
        {
            Set<String> value = builder.computeIfAbsent(event.getName(), n -> new HashSet<>());
            value.add(event.getNameRu());
            Set<String> valueRu = builderRu.computeIfAbsent(event.getNameRu(), n -> new HashSet<>());
            valueRu.add(event.getName());
        }
        // Ambiguous names in either direction are printed to standard error but do not stop the
        // build.
        builder.entrySet().stream().filter(e -> e.getValue().size() > 1).forEach(
                e -> System.err.println(
                    MessageFormat.format("Event {0} has multiple translation: {1}", e.getKey(), e.getValue()))); //$NON-NLS-1$
        builderRu.entrySet().stream().filter(e -> e.getValue().size() > 1).forEach(
                e -> System.err.println(
                    MessageFormat.format("Event {0} has multiple translation: {1}", e.getKey(), e.getValue()))); //$NON-NLS-1$
        // Keeps only names with exactly one translation, so an ambiguous name has no entry and
        // lookups for it return null.
        Map<String, String> result = builder.entrySet()
                .stream()
                .filter(e -> e.getValue().size() == 1)
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().iterator().next()));
        Map<String, String> resultRu = builderRu.entrySet()
                .stream()
                .filter(e -> e.getValue().size() == 1)
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().iterator().next()));
        // Returns the stored value rather than the local maps so callers always get the immutable
        // copies.
        cache.put(version, Tuples.create(ImmutableMap.copyOf(result), ImmutableMap.copyOf(resultRu)));
        return cache.get(version);
    }

    /**
     * Collects the events of every form type for the version; duplicates across types are kept
     * here and collapsed later by the sets.
     */
    private Collection<Event> getAllFormEvents(EObject context, Version version)
    {
        List<Event> events = Lists.newArrayList();
        for (TypeItem type : getFormTypes(context, version))
        {
            // Items that do not resolve to a Type, such as unresolved proxies, contribute no
            // events.
            type = (TypeItem)EcoreUtil.resolve(type, context);
            if (type instanceof Type)
            {
                events.addAll(((Type)type).getEvents());
            }
        }
        return events;
    }

    private Collection<TypeItem> getFormTypes(EObject context, Version version)
    {
        // The provider is chosen per version, so the same type name can give different types and
        // events in different versions.
        IEObjectProvider provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM, version);
        Collection<TypeItem> extensionTypes = Lists.newArrayList();
        for (String typeName : FORM_TYPE_NAMES)
        {
            EObject proxy = provider.getProxy(typeName);
            // A null proxy means the type is absent in this version; it is left out rather than
            // failing the build.
            if (proxy != null)
            {
                extensionTypes.add((TypeItem)EcoreUtil.resolve(proxy, context));
            }
        }
        return extensionTypes;
    }
}
