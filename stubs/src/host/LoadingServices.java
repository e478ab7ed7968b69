package host;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.md.MdUtil;
import com._1c.g5.v8.dt.metadata.dbview.DbViewElement;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureCollectorFactory;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.collector.IComputedStringFeatureProvider;
import com.e1c.langtool.emf.naming.IFeatureKeyConverterExtension;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.emf.settings.AbstractFeatureSettingsProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.v8.dt.naming.AbstractFeatureKeyComputer;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.translator.IComputedNameTranslationService;
import com.e1c.langtool.v8.dt.translator.IComputedStringFeatureTranslationProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProviderDelegate;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Stand-in for the program that loads the plug-in: its services of collecting, keys, settings,
 * computed names, translated names, symbolic names and translating projects, which dispatch to the extensions
 * registered on the host bundle's extension points ({@code collectorFactories},
 * {@code keyComputers}, {@code settingsProviders}, {@code computedStrings}, {@code nameProviders}). A project with a configuration is
 * translating: from its default language into its other languages. A metadata object has the key of
 * its full name ({@code Catalog/Goods}); its symbolic name in a translated project is its full name
 * in the project's script variant, with its translated name. A project's translation properties are
 * its preferences {@code com.e1c.langtool.v8.dt}; its conversion session into its first other
 * language keeps the keys and parameters that change.
 */
public class LoadingServices
    implements IFeatureValueCollectingService, ITranslationFeatureKeyProvider, IFeatureSettingsService,
    IComputedNameService, ITranslatingProjectManager, INamedEObjectNameProvider, IComputedNameTranslationService,
    ITranslatedSymbolicNameService, IConverterService, TranslationPreferences
{
    private final V8Projects projects;

    public LoadingServices(V8Projects projects)
    {
        this.projects = projects;
    }

    @Override
    public boolean hasCollector(EObject object)
    {
        return Extensions.of("collectorFactories", FeatureCollectorFactory.class) //$NON-NLS-1$
            .stream()
            .anyMatch(factory -> factory.isSupport(object));
    }

    /** @return the collectors that the factories supporting the object create for it */
    private Collection<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction)
    {
        List<FeatureValueCollector> collectors = new ArrayList<>();
        for (FeatureCollectorFactory factory : Extensions.of("collectorFactories", FeatureCollectorFactory.class)) //$NON-NLS-1$
        {
            if (factory.isSupport(object))
                collectors.addAll(factory.createCollectors(object, parameters, addAction));
        }
        return collectors;
    }

    @Override
    public Collection<FeatureValueCollector> createCollectors(TranslationSource source,
        ICollectingParameters parameters, BiConsumer<Object, FeatureValue> addAction)
    {
        return createCollectors(source.getSource(), parameters, addAction);
    }

    @Override
    public void forEachCollected(TranslationSource source, ICollectingParameters parameters,
        IProgressMonitor monitor, BiConsumer<Object, FeatureValue> addAction)
    {
        for (FeatureValueCollector collector : createCollectors(source, parameters, addAction))
            collector.process(monitor);
    }

    @Override
    public FeatureKey getKey(EObject object)
    {
        for (AbstractFeatureKeyComputer computer : Extensions.of("keyComputers", AbstractFeatureKeyComputer.class)) //$NON-NLS-1$
        {
            if (computer.isSupported(object))
                return computer.computeFqn(object);
        }
        return object instanceof MdObject
            ? SegmentFeatureKey.create(MdUtil.getFullyQualifiedName((MdObject)object).getSegments()) : null;
    }

    @Override
    public FeatureKey getFeatureKey(EObject object, FeatureSettings settings)
    {
        return getKey(object);
    }

    @Override
    public FeatureKey getConvertedFeatureKey(EObject object, FeatureSettings settings, String translation,
        ITranslateProject project)
    {
        for (IFeatureKeyConverterExtension converter : Extensions.of("keyConverters", IFeatureKeyConverterExtension.class)) //$NON-NLS-1$
        {
            FeatureKey key = converter.getConvertedFeatureKey(object, translation, project);
            if (key != null)
                return key;
        }
        return null;
    }

    @Override
    public List<EFeatureSettings> allSettingsByObject(EObject object)
    {
        List<EFeatureSettings> settings = getModelSettings(object);
        settings.addAll(getInterfaceSettings(object));
        return settings;
    }

    @Override
    public List<EFeatureSettings> getModelSettings(EObject object)
    {
        List<EFeatureSettings> settings = new ArrayList<>();
        for (AbstractFeatureSettingsProvider provider : Extensions.of("settingsProviders", //$NON-NLS-1$
            AbstractFeatureSettingsProvider.class))
            settings.addAll(provider.getModelSettings(object));
        return settings;
    }

    @Override
    public List<EFeatureSettings> getInterfaceSettings(EObject object)
    {
        List<EFeatureSettings> settings = new ArrayList<>();
        for (AbstractFeatureSettingsProvider provider : Extensions.of("settingsProviders", //$NON-NLS-1$
            AbstractFeatureSettingsProvider.class))
            settings.addAll(provider.getInterfaceSettings(object));
        return settings;
    }

    @Override
    public boolean isComputedString(EObject object, EFeatureSettings settings)
    {
        return Extensions.of("computedStrings", IComputedStringFeatureProvider.class) //$NON-NLS-1$
            .stream()
            .anyMatch(provider -> provider.isSupported(object) && provider.isComputedString(object, settings));
    }

    /**
     * The name providers registered on {@code host.nameProviders} that support the object's class
     * are asked in turn: one before those of the classes it names to go before, else the one of
     * the highest order first.
     */
    @Override
    public Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider)
    {
        List<INamedEObjectNameProviderDelegate> delegates = new ArrayList<>();
        for (INamedEObjectNameProviderDelegate delegate : Extensions.of("nameProviders", //$NON-NLS-1$
            INamedEObjectNameProviderDelegate.class))
        {
            if (delegate.getSupportEClass().stream().anyMatch(eClass -> eClass.isSuperTypeOf(object.eClass())))
                delegates.add(delegate);
        }
        delegates.sort((a, b) -> before(a, b) ? -1 : before(b, a) ? 1 : Integer.compare(b.order(), a.order()));
        for (INamedEObjectNameProviderDelegate delegate : delegates)
        {
            Pair<String, String> name = delegate.getTranslatedName(object, translationProvider);
            if (name != null)
                return name;
        }
        return null;
    }

    private static boolean before(INamedEObjectNameProviderDelegate a, INamedEObjectNameProviderDelegate b)
    {
        return a.orderBeforeEClass().stream().anyMatch(b.getSupportEClass()::contains);
    }

    @Override
    public String computeTranslatedString(EObject object, EFeatureSettings settings,
        IProjectTranslationProvider translationProvider, TranslateLanguage language)
    {
        for (IComputedStringFeatureProvider provider : Extensions.of("computedStrings", //$NON-NLS-1$
            IComputedStringFeatureProvider.class))
        {
            if (provider instanceof IComputedStringFeatureTranslationProvider && provider.isSupported(object)
                && provider.isComputedString(object, settings))
            {
                String translation = ((IComputedStringFeatureTranslationProvider)provider)
                    .computeTranslatedString(object, settings, translationProvider, language);
                if (translation != null)
                    return translation;
            }
        }
        return null;
    }

    /**
     * A platform type is named in the translated project's script variant; a metadata object, or
     * the table of one, by its full name in that variant, with the translated names; a type of a
     * metadata object by its platform type in that variant and the object's translated name.
     */
    @Override
    public String generateSymbolicName(EObject object, EObject context, EStructuralFeature feature,
        IProjectTranslationProvider translationProvider)
    {
        if (object instanceof Type && object.eContainer() instanceof MdObject)
        {
            String name = generateSymbolicName(object.eContainer(), context, feature, translationProvider);
            Type base = ((Type)object).getParentType();
            return (translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN ? base.getNameRu()
                : base.getName()) + name.substring(name.indexOf('.'));
        }
        if (object instanceof DbViewElement)
            object = ((DbViewElement)object).getMdObject();
        if (object instanceof MdObject)
        {
            MdObject md = (MdObject)object;
            boolean russian = translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN;
            List<String> segments = new ArrayList<>(
                (russian ? MdUtil.getFullyQualifiedNameRu(md) : MdUtil.getFullyQualifiedName(md)).getSegments());
            // the kinds stay, the names of the object and its containers are translated
            for (int i = segments.size() - 1; i > 0 && md != null; i -= 2)
            {
                Pair<String, String> name = getTranslatedName(md, translationProvider);
                if (name != null)
                    segments.set(i, name.getValue());
                md = md.eContainer() instanceof MdObject && md.eContainer().eContainer() != null
                    ? (MdObject)md.eContainer() : null;
            }
            return String.join(".", segments); //$NON-NLS-1$
        }
        if (object instanceof DuallyNamedElement)
            return translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN
                ? ((DuallyNamedElement)object).getNameRu() : ((DuallyNamedElement)object).getName();
        return object instanceof NamedElement ? ((NamedElement)object).getName() : null;
    }

    @Override
    public TranslationProperties getTranslationProperties(IProject project)
    {
        return () -> Platform.getPreferencesService().getBoolean("com.e1c.langtool.v8.dt", //$NON-NLS-1$
            "enablePersistentKeyMappingCache", false, new IScopeContext[] { new ProjectScope(project) }); //$NON-NLS-1$
    }

    private final Map<IProject, IConverterManager> managers = new ConcurrentHashMap<>();

    @Override
    public IConverterManager getManager(IProject project)
    {
        return managers.computeIfAbsent(project, p -> new IConverterManager()
        {
            private final Map<String, String> converted = new ConcurrentHashMap<>();

            @Override
            public TranslateLanguage getLanguage()
            {
                return getProject(p).getModelLanguages().get(0);
            }

            @Override
            public void updateConvertedValues(IPath path, FeatureKey oldKey, FeatureKey convertedKey)
            {
                converted.put(path + "/" + oldKey, path + "/" + convertedKey); //$NON-NLS-1$ //$NON-NLS-2$
            }

            @Override
            public void updateStringLiteralParams(IPath path, String param, String translation)
            {
                converted.put(path + "/" + param, translation); //$NON-NLS-1$
            }
        });
    }

    @Override
    public ITranslatingProject getProject(IProject project)
    {
        IV8Project v8Project = projects.getProject(project);
        if (v8Project == null)
            return null;
        Configuration configuration = projects.configuration(project);
        List<TranslateLanguage> languages = new ArrayList<>();
        for (Language language : configuration.getLanguages())
        {
            if (language != configuration.getDefaultLanguage())
                languages.add(language(language));
        }
        TranslateLanguage defaultLanguage = language(configuration.getDefaultLanguage());
        return new ITranslatingProject()
        {
            @Override
            public IProject getProject()
            {
                return project;
            }

            @Override
            public boolean isTranslating()
            {
                return true;
            }

            @Override
            public TranslateLanguage getDefaultLanguage()
            {
                return defaultLanguage;
            }

            @Override
            public List<TranslateLanguage> getModelLanguages()
            {
                return languages;
            }

            @Override
            public List<TranslateLanguage> getInterfaceLanguages()
            {
                return languages;
            }

            @Override
            public List<ITranslatedProject> getTranslatedProjects()
            {
                List<ITranslatedProject> translated = new ArrayList<>();
                for (TranslateLanguage language : languages)
                    translated.add(translated(this, language.getLanguageCode()));
                return translated;
            }
        };
    }

    /**
     * @return the project translated from the translating one into the language: the workspace
     *     project {@code <project>_<language>}, created with the translating project's languages and
     *     the script variant of the language ({@code RUSSIAN} for {@code ru}, else {@code ENGLISH})
     */
    public TranslatedProject translated(ITranslatingProject translating, String language)
    {
        IProject target = ResourcesPlugin.getWorkspace().getRoot().getProject(
            translating.getProject().getName() + "_" + language); //$NON-NLS-1$
        try
        {
            if (!target.exists())
            {
                target.create(null);
                target.open(null);
                String languages = String.join(",", translating.getModelLanguages().stream() //$NON-NLS-1$
                    .map(TranslateLanguage::getLanguageCode).toList()) + "," + translating.getDefaultLanguage().getLanguageCode(); //$NON-NLS-1$
                Host.write(target.getFile("configuration.properties"), "defaultLanguage=" + language + "\nlanguages=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + languages + "\nscriptVariant=" + (language.equals("ru") ? "RUSSIAN" : "ENGLISH") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }
            target.open(null);
        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);
        }
        return new TranslatedProject(target, translating, projects);
    }

    static TranslateLanguage language(Language language)
    {
        return new TranslateLanguage(language.getLanguageCode(), language.getName());
    }
}
