/*
 * Checks how the host runner sets up the plug-in. The plug-in bundle must be active once a project
 * exists. The collector factory declared under the host's collectorFactories extension point must
 * be built through the plug-in's factory and receive its members. BslPreferences must read a
 * project's .settings file and follow later changes to that project's preference node. Both tests
 * create their projects through TestProjects.create, which starts the host first.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.collector.FeatureCollectorFactory;


import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The runner starts the plug-in; its extensions get their members and its preferences follow the project.
 */
public class HostTest
{
    @Test
    public void pluginStartsAndInjectsItsExtensions() throws Exception
    {
        IProject project = TestProjects.create("start", "configuration.properties", "defaultLanguage=ru\n", "A.bsl", "");
        // The host was started by TestProjects.create, so the plug-in bundle is expected to be
        // ACTIVE already.
        assertEquals(Bundle.ACTIVE, Platform.getBundle(BslPlugin.PLUGIN_ID).getState());
        IConfigurationElement element = Platform.getExtensionRegistry()
            .getConfigurationElementsFor("host", "collectorFactories")[0];
        // The part before the colon names the executable extension factory. Creating the extension
        // goes through that class rather than through the factory's own class.
        assertTrue(element.getAttribute("class").startsWith("com.e1c.langtool.v8.dt.internal.bsl.ExecutableExtensionFactory:"));
        // the factory asks its injected translating project manager
        FeatureCollectorFactory factory = (FeatureCollectorFactory)element.createExecutableExtension("class");
        assertTrue(factory.isSupport(project.getFile("A.bsl")));
    }

    @Test
    public void preferencesFollowTheProject() throws Exception
    {
        IProject project = TestProjects.create("p1", ".settings/com.e1c.langtool.v8.dt.bsl.prefs",
            "translatorProperties/computeQueryResult=true\ncollectorProperties/collectNstrCodeContextLinesAfter=4\n");
        BslPreferences preferences = BslPlugin.getDefault().getInjector().getInstance(BslPreferences.class);
        // The file sets computeQueryResult and the NStr context lines after, but leaves
        // maskImplicitVariables unset, and the test expects that one to read false.
        TranslatorProperties translator = preferences.getTranslatorProperties(project);
        assertTrue(translator.isComputeQueryResult());
        assertFalse(translator.maskImplicitVariables());
        assertEquals(4, preferences.getCollectorProperties(project).collectNstrCodeContextLinesAfter());

        IEclipsePreferences node = new ProjectScope(project).getNode(BslPlugin.PLUGIN_ID);
        // After the node is written and flushed, the same TranslatorProperties instance is
        // returned and now reads false. The cached object follows the preference change in place.
        node.node("translatorProperties").putBoolean(TranslatorProperties.COMPUTE_QUERY_RESULT, false);
        node.flush();
        assertSame(translator, preferences.getTranslatorProperties(project));
        assertFalse(translator.isComputeQueryResult());

        // the managed service was activated: closing the project drops its cached properties
        project.close(null);
        project.open(null);
        assertNotSame(translator, preferences.getTranslatorProperties(project));
    }
}
