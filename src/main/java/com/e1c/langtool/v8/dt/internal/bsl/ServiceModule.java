/*
 * Guice module binding BslPreferences to BslProjectPreferences and BslNstrKeyComputer to itself,
 * both as singletons, so all injection points share one instance per injector.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.internal.naming.BslNstrKeyComputer;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Module for DI configuration.
 */
@SuppressWarnings("restriction")
public class ServiceModule
    extends AbstractModule
{
  @Override
  protected void configure()
  {
	  bind(BslPreferences.class).to(BslProjectPreferences.class).in(Singleton.class);
	  bind(BslNstrKeyComputer.class).in(Singleton.class);
  }
}
