package com.e1c.langtool.v8.dt.xtext;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.google.inject.Provider;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * A module of OSGi services ({@code toService()}, through the plug-in's bundle context) and of
 * services of Xtext languages, taken from the resource service provider of a file extension.
 */
public abstract class AbstractRspModule
    extends AbstractServiceAwareModule
{
    protected AbstractRspModule(Plugin plugin)
    {
        super(plugin.getBundle().getBundleContext());
    }

    /**
     * Binds the type to the instance that the language of the given file extension provides.
     */
    protected <T> void bindToRspService(Class<T> type, String fileExtension)
    {
        URI uri = URI.createURI("rsp." + fileExtension); //$NON-NLS-1$
        bind(type).toProvider(
            (Provider<T>)() -> IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(uri).get(type));
    }
}
