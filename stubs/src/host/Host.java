package host;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for the host IDE: the runner. It starts an embedded Eclipse runtime, the host bundle
 * ({@code stubs/bundle}) and the plug-in's bundle, imports a project folder into the workspace
 * and runs one job on it, as the IDE would.
 * <p>
 * Usage: {@code Host JOB DIR [ARG...]}; jobs: {@code prefs DIR}.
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
        EclipseRuntime.installDirectoryBundle(new File("stubs/bundle"), false); //$NON-NLS-1$
        File classes = new File(BslPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        EclipseRuntime.installDirectoryBundle(classes, true);
        started = true;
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

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: Host prefs DIR"); //$NON-NLS-1$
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
