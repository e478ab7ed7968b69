package host;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.*;
import java.util.jar.Manifest;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.*;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Part of the host runner (stand-in for the host IDE): starts an embedded Equinox whose bundles are
 * the platform jars already on the flat classpath. bootdelegation=* + parentClassloader=fwk make
 * every bundle load its classes from the application class loader, so static state
 * (ResourcesPlugin, InternalPlatform, ...) is shared with ordinary classpath code.
 */
public final class EclipseRuntime {
  /** Start order; org.eclipse.osgi itself is the system bundle. */
  private static final List<String> START = List.of("org.apache.felix.scr",
      "org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
      "org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
      "org.eclipse.core.runtime", "org.eclipse.core.filesystem", "org.eclipse.core.expressions",
      "org.eclipse.core.resources");
  /** Installed (resolved on demand) but not started. */
  private static final List<String> LIBS = List.of("org.osgi.service.prefs",
      "org.osgi.service.component", "org.osgi.util.promise", "org.osgi.util.function");

  private static Framework framework;
  private static volatile BundleContext context;

  private EclipseRuntime() {}

  public static synchronized Framework start(Path dir) throws Exception {
    if (framework != null) return framework;
    Map<String, String> p = new HashMap<>();
    p.put("org.osgi.framework.bootdelegation", "*");      // every class from the parent loader ...
    p.put("osgi.parentClassloader", "fwk");              // ... = the loader that loaded Equinox
    p.put("osgi.configuration.area", dir.resolve("configuration").toUri().toString());
    p.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
    p.put("osgi.install.area", dir.resolve("install").toUri().toString());
    p.put("osgi.user.area", dir.resolve("user").toUri().toString());
    p.put("osgi.clean", "true");
    p.put("eclipse.consoleLog", "true");                 // ILog/!ENTRY output also to stderr
    Framework fw = new EquinoxFactory().newFramework(p);
    fw.start();
    context = fw.getBundleContext();
    Map<String, Bundle> installed = new HashMap<>();
    Enumeration<URL> mfs = EclipseRuntime.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
    while (mfs.hasMoreElements()) {
      URL url = mfs.nextElement();
      if (!"jar".equals(url.getProtocol())) continue;
      JarURLConnection c = (JarURLConnection) url.openConnection();
      c.setUseCaches(false);
      Manifest mf = c.getManifest();
      String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
      if (bsn == null) continue;
      bsn = bsn.split(";")[0].trim();
      if ((START.contains(bsn) || LIBS.contains(bsn)) && !installed.containsKey(bsn)) {
        File jar = new File(c.getJarFileURL().toURI());
        installed.put(bsn, context.installBundle("reference:" + jar.toURI()));
      }
    }
    // resolve everything first: the registry then reads all plugin.xml files synchronously when it
    // starts, instead of firing asynchronous registry-change events while the workspace opens
    fw.adapt(FrameworkWiring.class).resolveBundles(installed.values());
    for (String bsn : START) {
      Bundle b = installed.get(bsn);
      if (b == null) throw new IllegalStateException("bundle jar not on classpath: " + bsn);
      // core.resources 3.20.100 schedules ValidateProjectEncoding before the workspace is marked open;
      // if a worker runs it in that window it logs "Workspace is closed" -> hold jobs until started
      if (bsn.equals("org.eclipse.core.resources")) Job.getJobManager().suspend();
      b.start(Bundle.START_TRANSIENT);
    }
    Job.getJobManager().resume();
    framework = fw;
    return fw;
  }

  /** Installs a directory bundle, resolves it (its plugin.xml joins the registry) and starts it eagerly if asked. */
  public static synchronized Bundle installDirectoryBundle(File dir, boolean start) throws BundleException {
    if (framework == null) throw new IllegalStateException("framework not started");
    Bundle b = context.installBundle("reference:" + dir.getAbsoluteFile().toURI());   // must match Helper's mapping
    if (!framework.adapt(FrameworkWiring.class).resolveBundles(List.of(b)))
      throw new BundleException("cannot resolve " + b + " from " + dir);
    if (start) b.start(Bundle.START_TRANSIENT);   // eager; lazy policy would never fire
    return b;
  }

  public static BundleContext systemContext() {
    return context;
  }

  /** Stops the framework; ResourcesPlugin.stop saves and closes the workspace. */
  public static synchronized void stop() throws Exception {
    if (framework == null) return;
    ResourcesPlugin.getWorkspace().save(true, null);
    framework.stop();
    framework.waitForStop(30_000);
    framework = null;
    context = null;
  }

  /**
   * Registered in META-INF/services/org.osgi.framework.connect.FrameworkUtilHelper. Classes come
   * from the app class loader (not a BundleReference), so FrameworkUtil.getBundle(Class) — used e.g.
   * by ServiceCaller in equinox.common's activator — would return null; map the class's jar back to
   * the bundle installed from that jar.
   */
  public static final class Helper implements FrameworkUtilHelper {
    @Override
    public Optional<Bundle> getBundle(Class<?> c) {
      BundleContext bc = context;
      CodeSource cs = c.getProtectionDomain() == null ? null : c.getProtectionDomain().getCodeSource();
      if (bc == null || cs == null || cs.getLocation() == null) return Optional.empty();
      try {
        if (cs.equals(Bundle.class.getProtectionDomain().getCodeSource())) return Optional.of(bc.getBundle(0));
        return Optional.ofNullable(bc.getBundle("reference:" + new File(cs.getLocation().toURI()).toURI()));
      } catch (Exception e) {
        return Optional.empty();
      }
    }
  }
}
