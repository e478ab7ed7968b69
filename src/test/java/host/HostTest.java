package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.inject.Inject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The runner starts the plug-in; its extensions get their members and its preferences follow the project.
 */
public class HostTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Host.start();
        EclipseRuntime.installDirectoryBundle(
            new File(HostTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), false);
    }

    @Test
    public void pluginStartsAndInjectsItsExtensions() throws Exception
    {
        assertEquals(Bundle.ACTIVE, Platform.getBundle(BslPlugin.PLUGIN_ID).getState());
        Injected injected = (Injected)Platform.getExtensionRegistry()
            .getConfigurationElementsFor("host.test", "injected")[0].createExecutableExtension("class");
        assertSame(BslPlugin.getDefault().getInjector().getInstance(BslPreferences.class), injected.preferences);
    }

    @Test
    public void preferencesFollowTheProject() throws Exception
    {
        Path dir = Files.createTempDirectory("prefs").resolve("p1");
        Files.createDirectories(dir.resolve(".settings"));
        Files.writeString(dir.resolve(".settings/com.e1c.langtool.v8.dt.bsl.prefs"),
            "translatorProperties/computeQueryResult=true\ncollectorProperties/collectNstrCodeContextLinesAfter=4\n");
        IProject project = Host.importProject(dir);
        BslPreferences preferences = BslPlugin.getDefault().getInjector().getInstance(BslPreferences.class);
        TranslatorProperties translator = preferences.getTranslatorProperties(project);
        assertTrue(translator.isComputeQueryResult());
        assertFalse(translator.maskImplicitVariables());
        assertEquals(4, preferences.getCollectorProperties(project).collectNstrCodeContextLinesAfter());

        IEclipsePreferences node = new ProjectScope(project).getNode(BslPlugin.PLUGIN_ID);
        node.node("translatorProperties").putBoolean(TranslatorProperties.COMPUTE_QUERY_RESULT, false);
        node.flush();
        assertSame(translator, preferences.getTranslatorProperties(project));
        assertFalse(translator.isComputeQueryResult());

        // the managed service was activated: closing the project drops its cached properties
        project.close(null);
        project.open(null);
        assertNotSame(translator, preferences.getTranslatorProperties(project));
    }

    /** Created from this test bundle's plugin.xml through the plug-in's extension factory. */
    public static class Injected
    {
        @Inject
        BslPreferences preferences;
    }
}
