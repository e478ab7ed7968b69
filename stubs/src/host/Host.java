package host;

import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorContributor;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.emf.naming.IFeatureKeyConverterExtension;
import com.e1c.langtool.v8.dt.languageconverter.IResourceLanguageConverter;
import com.e1c.langtool.v8.dt.sync.BmSyncSession;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.sync.ExternalPropertySynchronizer;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.translator.IComputedNameTranslationService;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Stand-in for the host IDE: the runner. It starts an embedded Eclipse runtime, the host bundle
 * ({@code stubs/bundle}) and the plug-in's bundle, imports a project folder into the workspace
 * and runs one job on it, as the IDE would.
 * <p>
 * Usage: {@code Host JOB DIR [ARG...]}; jobs: {@code prefs DIR}, {@code types DIR}, {@code collect DIR}, {@code translate DIR LANG},
 * {@code convert DIR LANG...},
 * {@code check DIR CHECK-ID[:PARAMETER=VALUE,...]...},
 * {@code validate DIR LANG}, {@code suggest DIR FROM TO WORD...}.
 */
public final class Host
{
    private static boolean started;

    private Host()
    {
    }

    /**
     * Starts the runtime and the bundles once per JVM.
     */
    public static synchronized void start() throws Exception
    {
        if (started)
            return;
        EclipseRuntime.start(Files.createTempDirectory("bsl-host")); //$NON-NLS-1$
        V8Projects projects = new V8Projects();
        register(projects, IV8ProjectManager.class, IConfigurationProvider.class);
        register(new HostServices(), IResourceLookup.class, IDtProjectManager.class, IWorkspaceOrchestrator.class,
            IBmModelManager.class, IDerivedDataManagerProvider.class, INamingService.class, IBslModuleContextDefService.class,
            IBmEmfIndexManager.class, EmfObjectProvider.class);
        register(new LoadingServices(projects), IFeatureValueCollectingService.class, ITranslationFeatureKeyProvider.class,
            IFeatureSettingsService.class, IComputedNameService.class, ITranslatingProjectManager.class,
            INamedEObjectNameProvider.class, IComputedNameTranslationService.class, ITranslatedSymbolicNameService.class,
            IConverterService.class, TranslationPreferences.class);
        register(new Storages(), ITranslationStorageManager.class);
        register(new RuntimeVersions(), IRuntimeVersionSupport.class);
        register(new IQualifiedNameConverter.DefaultImpl(), IQualifiedNameConverter.class);
        EclipseRuntime.installDirectoryBundle(new File("stubs/bundle"), false); //$NON-NLS-1$
        File classes = new File(BslPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        EclipseRuntime.installDirectoryBundle(classes, true);
        BslLanguage.register(Extensions.of("languageExtensions", com.google.inject.Module.class) //$NON-NLS-1$
            .toArray(new com.google.inject.Module[0]));
        QueryLanguage.register();
        started = true;
    }

    private static void register(Object service, Class<?>... types)
    {
        EclipseRuntime.systemContext().registerService(
            Arrays.stream(types).map(Class::getName).toArray(String[]::new), service, null);
    }

    /**
     * Imports the folder as an open workspace project of the folder's name; the project's
     * {@code .settings} come with it.
     */
    public static IProject importProject(Path dir) throws CoreException
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        Path location = dir.toAbsolutePath().normalize();
        IProject project = workspace.getRoot().getProject(location.getFileName().toString());
        if (!project.exists())
        {
            IProjectDescription description = workspace.newProjectDescription(project.getName());
            description.setLocation(org.eclipse.core.runtime.Path.fromOSString(location.toString()));
            project.create(description, null);
        }
        project.open(null);
        return project;
    }

    /**
     * Job {@code prefs}: the project's translator and collector properties as the plug-in's
     * {@link BslPreferences} returns them.
     */
    public static void prefs(IProject project, PrintStream out)
    {
        BslPreferences preferences = BslPlugin.getDefault().getInjector().getInstance(BslPreferences.class);
        TranslatorProperties translator = preferences.getTranslatorProperties(project);
        out.println(TranslatorProperties.class.getSimpleName());
        print(out, TranslatorProperties.MASK_IMPLICIT_VARIABLES, translator.maskImplicitVariables());
        print(out, TranslatorProperties.CLEAR_CODE_COMMENTS, translator.clearCodeComments());
        print(out, TranslatorProperties.CLEAR_METHOD_DESCRIPTIONS, translator.clearMethodDescriptions());
        print(out, TranslatorProperties.CHECK_VARIABLE_DUPLICATES_RESOLVE_LEVEL,
            translator.getCheckVariableDuplicatesResolveLevel().getLevelName());
        print(out, TranslatorProperties.STRING_LITERAL_LINES_FULL_TRANSLATION_STORED_PRIORITY,
            translator.isStringLiteralLinesFullTranslationStoredPriority());
        print(out, TranslatorProperties.COMPUTE_QUERY_RESULT, translator.isComputeQueryResult());
        print(out, TranslatorProperties.ENABLE_EXTENDED_NSTR_FEATURE_KEYS, translator.isEnableExtendedNStrFeatureKeys());
        print(out, TranslatorProperties.ENABLE_TAGPART_IN_DOC_COMMENT, translator.isEnableTagPartInDocComment());
        CollectorProperties collector = preferences.getCollectorProperties(project);
        out.println(CollectorProperties.class.getSimpleName());
        print(out, CollectorProperties.COLLECT_NSTR_CODE_CONTEXT, collector.collectNstrCodeContext());
        print(out, CollectorProperties.COLLECT_NSTR_CODE_CONTEXT_LINES_BEFORE, collector.collectNstrCodeContextLinesBefore());
        print(out, CollectorProperties.COLLECT_NSTR_CODE_CONTEXT_LINES_AFTER, collector.collectNstrCodeContextLinesAfter());
    }

    private static void print(PrintStream out, String key, Object value)
    {
        out.println("  " + key + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the project's {@code .bsl} files that the {@code bsl} language reads without an
     *     error, in the order of their paths; each other is printed with its errors
     */
    public static List<IFile> modules(IProject project, PrintStream out) throws CoreException
    {
        List<IFile> files = new ArrayList<>();
        project.accept(resource -> {
            if (resource instanceof IFile && "bsl".equals(resource.getFileExtension())) //$NON-NLS-1$
                files.add((IFile)resource);
            return true;
        });
        files.sort(Comparator.comparing(file -> file.getFullPath().toString()));
        files.removeIf(file -> {
            List<Resource.Diagnostic> errors = load(file).eResource().getErrors();
            errors.forEach(error -> out.println(file.getProjectRelativePath() + ":" + error.getLine() + ": " //$NON-NLS-1$ //$NON-NLS-2$
                + error.getMessage()));
            return !errors.isEmpty();
        });
        return files;
    }

    /** @return the module of the file, read by the {@code bsl} language's resource */
    public static Module load(IFile file)
    {
        URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        return (Module)new ResourceSetImpl().getResource(uri, true).getContents().get(0);
    }

    /**
     * Job {@code types}: each string literal of each module with its line and its types, as the
     * {@code bsl} language's string literal type computer gives them.
     */
    public static void types(IProject project, PrintStream out) throws CoreException
    {
        for (IFile file : modules(project, out))
        {
            Module module = load(file);
            IStringLiteralTypeComputer types = IResourceServiceProvider.Registry.INSTANCE
                .getResourceServiceProvider(module.eResource().getURI()).get(IStringLiteralTypeComputer.class);
            for (StringLiteral literal : EcoreUtil2.eAllOfType(module, StringLiteral.class))
            {
                List<String> lines = literal.lines(false);
                out.println(file.getProjectRelativePath() + ":" + NodeModelUtils.findActualNodeFor(literal).getStartLine() //$NON-NLS-1$
                    + " \"" + lines.get(0) + (lines.size() > 1 ? "\" ..." : "\"") + " " + types.computeTypes(literal)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
    }

    /**
     * Job {@code collect}: for each module, each feature value its collectors give, as the loading
     * program's collecting service runs them on the file: its key, setting and value, and its
     * stored translation into each language of the project.
     */
    public static void collect(IProject project, PrintStream out) throws CoreException
    {
        LoadingServices services = (LoadingServices)service(IFeatureValueCollectingService.class);
        ITranslatingProject translating = services.getProject(project);
        IProjectTranslationReader reader = service(ITranslationStorageManager.class).getTranslationReader(project);
        for (IFile file : modules(project, out))
        {
            List<FeatureValue> values = new ArrayList<>();
            ICollectingParameters parameters = CollectingParameters.builder().collectModel().collectInterface().build();
            services.forEachCollected(TranslationUtils.getTranslationSource(file), parameters, new NullProgressMonitor(),
                (o, v) -> values.add(v));
            out.println(file.getProjectRelativePath());
            for (FeatureValue value : values)
            {
                ContextTranslationKey key = value.getContextKey();
                StringBuilder line = new StringBuilder("  " + key.getFeatureKey() + " [" + key.getFeatureSettings() + "] = " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + key.getValue().replace("\n", "\\n")); //$NON-NLS-1$ //$NON-NLS-2$
                for (TranslateLanguage language : translating.getModelLanguages())
                {
                    String translation = reader.getStoredTranslation(key, language);
                    if (translation != null)
                        line.append(" | " + language + ": " + translation); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (value instanceof PersistableFeatureValue && ((PersistableFeatureValue)value).getCodeContext() != null)
                    line.append(("\n" + ((PersistableFeatureValue)value).getCodeContext()).replace("\n", "\n    | ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                out.println(line);
            }
        }
    }

    /**
     * Job {@code translate}: creates the translated project of the language, named
     * {@code <project>_<language>} in the workspace, with the source project's languages and the
     * script variant of the language; runs the synchronizer of BSL modules on each module; prints
     * each translated module's text; writes the translated project's context storage
     * ({@code translations/<source language>.dict}) under the keys the key converters give the
     * translated values, with the source values.
     */
    public static IProject translate(IProject source, String language, PrintStream out) throws Exception
    {
        LoadingServices services = (LoadingServices)service(IFeatureValueCollectingService.class);
        ITranslatingProject translating = services.getProject(source);
        TranslatedProject translated = services.translated(translating, language);
        IProject target = translated.getProject();
        ProjectTranslationProvider provider = ProjectTranslationProvider.create(translated);
        ExternalPropertySynchronizer synchronizer = Extensions.of("synchronizers", ExternalPropertySynchronizer.class) //$NON-NLS-1$
            .stream()
            .filter(s -> s.getId().equals("com.e1c.langtool.v8.dt.bsl.Module")) //$NON-NLS-1$
            .findFirst()
            .orElseThrow();
        BmSyncSession session = new BmSyncSession();
        List<IFile> files = modules(source, out);
        for (IFile file : files)
        {
            IStatus status = synchronizer.run(file, null, target, target.getFile(file.getProjectRelativePath()), session,
                provider, new NullProgressMonitor());
            if (!status.isOK())
                out.println(file.getProjectRelativePath() + ": " + status.getMessage()); //$NON-NLS-1$
        }
        session.commit();
        for (IFile file : files)
        {
            IFile translatedFile = target.getFile(file.getProjectRelativePath());
            if (!translatedFile.exists())
                continue;
            out.println("--- " + translatedFile.getFullPath()); //$NON-NLS-1$
            out.print(new String(translatedFile.getContents().readAllBytes(), "UTF-8")); //$NON-NLS-1$
        }
        convertKeys(source, files, translated, out);
        return target;
    }

    /**
     * Job {@code convert}: converts the languages of the project's modules, as the loading
     * program's language conversion runs the converters registered on
     * {@code host.languageConverters}: with the project's default language as the base, the texts
     * of the languages move out of the modules into the project's storage. Prints each changed
     * module's new text, then the translations stored.
     */
    public static void convert(IProject project, List<String> codes, PrintStream out) throws Exception
    {
        ITranslatingProject translating = ((LoadingServices)service(IFeatureValueCollectingService.class)).getProject(project);
        Set<TranslateLanguage> languages = new LinkedHashSet<>();
        for (String code : codes)
            languages.add(translating.getModelLanguages().stream().filter(l -> l.getLanguageCode().equals(code))
                .findFirst().orElse(new TranslateLanguage(code, code)));
        StringBuilder stored = new StringBuilder();
        for (IFile file : modules(project, out))
        {
            String before = new String(file.getContents().readAllBytes(), file.getCharset());
            for (IResourceLanguageConverter converter : Extensions.of("languageConverters", IResourceLanguageConverter.class)) //$NON-NLS-1$
            {
                if (converter.isSupported(BslPackage.eINSTANCE))
                    converter.process(null, URI.createPlatformResourceURI(file.getFullPath().toString(), true),
                        translating.getDefaultLanguage().getLanguageCode(), languages, Storages.storage(project, stored),
                        new NullProgressMonitor());
            }
            String after = new String(file.getContents().readAllBytes(), file.getCharset());
            if (!after.equals(before))
            {
                out.println("--- " + file.getFullPath()); //$NON-NLS-1$
                out.print(after);
            }
        }
        out.println("--- " + project.getFullPath() + "/translations"); //$NON-NLS-1$ //$NON-NLS-2$
        out.print(stored);
    }

    /**
     * Job {@code validate}: for each feature of the project's modules that has a stored translation
     * in the language, the status of each validator that the contributors registered on
     * {@code host.validators} give its setting, as the loading program checks a translation.
     */
    public static void validate(IProject project, String language, PrintStream out) throws CoreException
    {
        LoadingServices services = (LoadingServices)service(IFeatureValueCollectingService.class);
        IProjectTranslationReader reader = service(ITranslationStorageManager.class).getTranslationReader(project);
        TranslateLanguage lang = services.getProject(project).getModelLanguages().stream()
            .filter(l -> l.getLanguageCode().equals(language)).findFirst().orElse(new TranslateLanguage(language, language));
        for (IFile file : modules(project, out))
        {
            ICollectingParameters parameters = CollectingParameters.builder().collectModel().collectInterface()
                .collectComputedStrings().build();
            services.forEachCollected(TranslationUtils.getTranslationSource(file), parameters, new NullProgressMonitor(),
                (object, value) -> {
                ContextTranslationKey key = value.getContextKey();
                String translation = reader.getStoredTranslation(key, lang);
                if (translation == null)
                    return;
                out.println((file.getProjectRelativePath() + "/" + key.getFeatureKey() + " = " + translation) //$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\n", "\\n")); //$NON-NLS-1$ //$NON-NLS-2$
                for (ValidatorContributor contributor : Extensions.of("validators", ValidatorContributor.class)) //$NON-NLS-1$
                {
                    for (FeatureValueValidator validator : contributor.getValidators(key.getFeatureSettings()))
                    {
                        IStatus status = validator.isValid(translation, () -> key);
                        out.println("  " + validator.getClass().getSimpleName() + ": " //$NON-NLS-1$ //$NON-NLS-2$
                            + (status.isOK() ? "OK" : status.getMessage())); //$NON-NLS-1$
                    }
                }
            });
        }
    }

    /**
     * Job {@code check}: runs the checks registered on {@code host.checks} that are named, each
     * {@code id[:parameter=value,...]} (naming a check turns it on; a comma in a value is written
     * {@code \,}), on each module of the
     * project, as the IDE's check framework runs them; prints each issue: the module, the line of
     * the feature it is on, the check and the message.
     */
    public static void check(IProject project, List<String> checks, PrintStream out) throws CoreException
    {
        List<Map.Entry<String, Map<String, String>>> named = new ArrayList<>();
        for (String check : checks)
        {
            String[] parts = check.split(":", 2); //$NON-NLS-1$
            Map<String, String> values = new LinkedHashMap<>();
            for (String value : parts.length > 1 ? parts[1].split("(?<!\\\\),") : new String[0]) //$NON-NLS-1$
            {
                String[] pair = value.replace("\\,", ",").split("=", 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                values.put(pair[0], pair.length > 1 ? pair[1] : ""); //$NON-NLS-1$
            }
            named.add(Map.entry(parts[0], values));
        }
        for (IFile file : modules(project, out))
        {
            Module module = load(file);
            for (Map.Entry<String, Map<String, String>> entry : named)
            {
                String id = entry.getKey();
                Map<String, String> values = entry.getValue();
                for (BasicCheck check : Extensions.of("checks", BasicCheck.class)) //$NON-NLS-1$
                {
                    if (!check.getCheckId().equals(id))
                        continue;
                    for (BasicCheck.Found found : check.run(module, values, new NullProgressMonitor()))
                    {
                        List<INode> nodes = found.feature() == null ? List.of()
                            : NodeModelUtils.findNodesForFeature(found.object(), found.feature());
                        INode node = nodes.isEmpty() ? null : nodes.get(Math.max(0, Math.min(found.index(), nodes.size() - 1)));
                        for (EObject object = found.object(); node == null && object != null; object = object.eContainer())
                            node = NodeModelUtils.findActualNodeFor(object);
                        int line = found.offset() >= 0 ? NodeModelUtils.getNode(module).getText().substring(0, found.offset())
                            .split("\n", -1).length : node == null ? 0 : node.getStartLine(); //$NON-NLS-1$
                        out.println(file.getProjectRelativePath() + ":" + line + " " //$NON-NLS-1$ //$NON-NLS-2$
                            + id + " " + found.message()); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Job {@code suggest}: the candidate translations of each word from the language into the
     * other, as the external translation providers registered on {@code host.externalTranslations}
     * give them.
     */
    public static void suggest(String from, String to, List<String> words, PrintStream out)
    {
        for (IExternalTranslationProvider provider : Extensions.of("externalTranslations", IExternalTranslationProvider.class)) //$NON-NLS-1$
        {
            Map<String, List<String>> candidates = provider.translate(words, from, to);
            for (String word : words)
                out.println(word + ": " + String.join(", ", candidates.get(word))); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Writes the translated project's context storage under the converted keys of the source values. */
    private static void convertKeys(IProject source, List<IFile> files, TranslatedProject translated, PrintStream out)
        throws CoreException
    {
        LoadingServices services = (LoadingServices)service(IFeatureValueCollectingService.class);
        IProjectTranslationReader reader = service(ITranslationStorageManager.class).getTranslationReader(source);
        TranslateLanguage lang = translated.getDefaultLanguage();
        StringBuilder storage = new StringBuilder();
        for (IFile file : files)
        {
            ICollectingParameters parameters = CollectingParameters.builder().collectModel().collectInterface().build();
            services.forEachCollected(TranslationUtils.getTranslationSource(file), parameters, new NullProgressMonitor(),
                (object, value) -> {
                String translation = reader.getStoredTranslation(value.getContextKey(), lang);
                if (object instanceof EObject && translation != null)
                {
                    for (IFeatureKeyConverterExtension converter : Extensions.of("keyConverters", //$NON-NLS-1$
                        IFeatureKeyConverterExtension.class))
                    {
                        storage.append(Storages.escape(file.getProjectRelativePath() + "/" //$NON-NLS-1$
                            + converter.getConvertedFeatureKey((EObject)object, translation, translated)))
                            .append('=')
                            .append(Storages.escape(value.getContextKey().getValue()))
                            .append('\n');
                    }
                }
            });
        }
        String path = "translations/" + translated.getSourceProject().getDefaultLanguage() + ".dict"; //$NON-NLS-1$ //$NON-NLS-2$
        write(translated.getProject().getFile(path), storage.toString());
        out.println("--- " + translated.getProject().getFile(path).getFullPath()); //$NON-NLS-1$
        out.print(storage);
    }

    static void write(IFile file, String text) throws CoreException
    {
        BmSyncSession session = new BmSyncSession();
        try
        {
            session.storeDelayedFiles(file, new java.io.ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
        session.commit();
    }

    public static <T> T service(Class<T> type)
    {
        return EclipseRuntime.systemContext().getService(EclipseRuntime.systemContext().getServiceReference(type));
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: Host prefs|types|collect DIR | translate|validate DIR LANG | convert|check DIR ARG... | suggest DIR FROM TO WORD..."); //$NON-NLS-1$
            System.exit(2);
        }
        start();
        try
        {
            IProject project = importProject(Path.of(args[1]));
            switch (args[0])
            {
            case "prefs": //$NON-NLS-1$
                prefs(project, System.out);
                break;
            case "types": //$NON-NLS-1$
                types(project, System.out);
                break;
            case "collect": //$NON-NLS-1$
                collect(project, System.out);
                break;
            case "translate": //$NON-NLS-1$
                translate(project, args[2], System.out);
                break;
            case "convert": //$NON-NLS-1$
                convert(project, Arrays.asList(args).subList(2, args.length), System.out);
                break;
            case "check": //$NON-NLS-1$
                check(project, Arrays.asList(args).subList(2, args.length), System.out);
                break;
            case "validate": //$NON-NLS-1$
                validate(project, args[2], System.out);
                break;
            case "suggest": //$NON-NLS-1$
                suggest(args[2], args[3], Arrays.asList(args).subList(4, args.length), System.out);
                break;
            default:
                System.err.println("unknown job: " + args[0] + " " + Arrays.toString(args)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        finally
        {
            EclipseRuntime.stop();
        }
    }
}
