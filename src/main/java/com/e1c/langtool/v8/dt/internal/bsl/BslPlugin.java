package com.e1c.langtool.v8.dt.internal.bsl;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the BSL plug-in: holds the plug-in's injector and writes to its log.
 */
public class BslPlugin
    extends Plugin
{
    public static final String PLUGIN_ID = "com.e1c.langtool.v8.dt.bsl"; //$NON-NLS-1$

    /** The type of the markers the plug-in removes from a module it collects or synchronizes. */
    public static final String MARKER_TYPE = PLUGIN_ID + ".marker"; //$NON-NLS-1$

    private static BslPlugin plugin;

    private Injector injector;

    public static BslPlugin getDefault()
    {
        return plugin;
    }

    public static void log(IStatus status)
    {
        plugin.getLog().log(status);
    }

    public static void logError(Throwable throwable)
    {
        log(createErrorStatus(throwable.getMessage(), throwable));
    }

    public static void logError(String message, Throwable throwable)
    {
        log(createErrorStatus(message, throwable));
    }

    public static IStatus createErrorStatus(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable);
    }

    public static IStatus createWarningStatus(String message)
    {
        return createWarningStatus(message, null);
    }

    public static IStatus createWarningStatus(String message, Exception exception)
    {
        return new Status(IStatus.WARNING, PLUGIN_ID, 0, message, exception);
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        injector = Guice.createInjector(new ServiceModule(), new ExternalDependenciesModule(this));
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        injector = null;
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the injector of the plug-in's services, built when the bundle starts
     */
    public Injector getInjector()
    {
        return injector;
    }
}
