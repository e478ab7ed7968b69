/*
 * Gives the translator settings and the collector settings for a given project, as a managed
 * service.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.wiring.IManagedService;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;

import org.eclipse.core.resources.IProject;

/**
 * Bsl converter preferences - per project and global.
 *
 */
public interface BslPreferences
	extends IManagedService
{
	TranslatorProperties getTranslatorProperties(IProject project);

	CollectorProperties getCollectorProperties(IProject project);	
}
