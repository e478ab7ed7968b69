/*
 * Guice module for the BSL language that swaps in the extended feature-access type computer and
 * binds the plug-in's preference and query-field services to providers. Each provider call fetches
 * a fresh lookup from the plug-in's own injector, so those instances follow that injector's
 * scoping.
 */
package com.e1c.langtool.v8.dt.internal.bsl.translator;

import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.inject.Binder;

import org.eclipse.xtext.service.AbstractGenericModule;

public class BslExtensionModule extends AbstractGenericModule 
{
    public Class<? extends DynamicFeatureAccessComputer> bindDynamicFeatureAccessComputer()
    {
        return ExtendedDynamicFeatureAccessComputer.class;
    }
    
    // configure types for Guice Injections into external packages
    public void configureLocal(Binder binder) 
    {
        binder.bind(BslPreferences.class).toProvider(() -> BslPlugin.getDefault().getInjector().getInstance(BslPreferences.class));
        binder.bind(QueryFieldsTypeComputer.class).toProvider(() -> BslPlugin.getDefault().getInjector().getInstance(QueryFieldsTypeComputer.class));
    }
}
