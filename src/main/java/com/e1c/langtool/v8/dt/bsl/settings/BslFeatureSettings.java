/*
 * Declares the BSL feature settings as a singleton created by BslFeatureSettingsImpl.init(), with
 * the settings exposed as constants in Literals. getFeatureSettings returns the five constants in
 * a fixed order.
 */
package com.e1c.langtool.v8.dt.bsl.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureSettingsContributor;
import com.e1c.langtool.v8.dt.bsl.settings.impl.BslFeatureSettingsImpl;

import java.util.List;

public interface BslFeatureSettings extends FeatureSettingsContributor
{
	interface Literals
	{
		/**
		 * These constants are read from INSTANCE when Literals is first initialised, so they
		 * depend on init() having produced a usable singleton.
		 */
		EFeatureSettings NSTR_STRING_LITERAL__LINES = INSTANCE.getNstrStingLiteral_Lines();
		EFeatureSettings STRING_LITERAL__LINES = INSTANCE.getStingLiteral_Lines();
		FeatureSettings STRING_LITERAL__KEY = INSTANCE.getStingLiteral_Key();
		FeatureSettings STRING_LITERAL__PARAM = INSTANCE.getStingLiteral_Param();
		EFeatureSettings FEATURE_ACCESS__NAME = INSTANCE.getFeatureAccess_Name();
	}

	BslFeatureSettings INSTANCE = BslFeatureSettingsImpl.init();

	EFeatureSettings getNstrStingLiteral_Lines();

	EFeatureSettings getStingLiteral_Lines();

	FeatureSettings getStingLiteral_Key();

	FeatureSettings getStingLiteral_Param();

	EFeatureSettings getFeatureAccess_Name();

	default List<FeatureSettings> getFeatureSettings()
	{
		// List.of gives an immutable list and throws if any constant is null.
		return List.of(Literals.NSTR_STRING_LITERAL__LINES, Literals.STRING_LITERAL__LINES, Literals.STRING_LITERAL__KEY,
				Literals.STRING_LITERAL__PARAM, Literals.FEATURE_ACCESS__NAME);
	}
}
