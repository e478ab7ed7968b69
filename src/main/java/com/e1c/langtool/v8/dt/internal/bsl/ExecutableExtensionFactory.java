/*
 * Gives the base extension factory the bundle and Guice injector of the BslPlugin default
 * instance, reading both from the plugin singleton on each call.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * Executable extensions factory for Guice configured extensions.
 */
@SuppressWarnings("restriction")
public class ExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

    @Override
    protected Bundle getBundle() {
        return BslPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector() {
        return BslPlugin.getDefault().getInjector();
    }
}
