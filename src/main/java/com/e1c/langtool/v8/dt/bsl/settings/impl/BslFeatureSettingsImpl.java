/*
 * Builds the feature-settings descriptors used for BSL string literal lines, their key and
 * parameter parts, and feature access names, each through a builder. Every getter constructs a new
 * settings object on each call, and init simply returns a new instance of this class.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.settings.V8FeatureSettings;

public class BslFeatureSettingsImpl implements BslFeatureSettings
{		
	public static BslFeatureSettingsImpl init()
	{		
		return new BslFeatureSettingsImpl();
	}
	
	@Override
	public EFeatureSettings getNstrStingLiteral_Lines()
	{
		// Shares the STRING_LITERAL__LINES feature with getStingLiteral_Lines but is flagged as
		// interface rather than model, and without the unique and prefer-context flags.
		return new V8FeatureSettings.Builder()
				.setFeature(BslPackage.Literals.STRING_LITERAL__LINES)
				.setInterface()
				.setMultiLine()
				.build();
	}

	@Override
	public EFeatureSettings getStingLiteral_Lines()
	{
		return new V8FeatureSettings.Builder()
				.setFeature(BslPackage.Literals.STRING_LITERAL__LINES)
				.setModel()
				.setUnique()
				.setMultiLine()
				.setPreferContext()
				.build();
	}
		
	@Override
	public FeatureSettings getStingLiteral_Key()
	{
		// Key and Param are named by plain strings rather than EMF features, so they use
		// CommonFeatureSettings and return FeatureSettings instead of EFeatureSettings.
		return new CommonFeatureSettings.Builder()
				.setFeature("Key")
				.setId()	
				.setCamelCase()
				.build();
	}
	
	@Override
	public FeatureSettings getStingLiteral_Param()
	{
		return new CommonFeatureSettings.Builder()
				.setFeature("Param")
				.setId()	
				.setCamelCase()
				.build();
	}
	
	@Override
	public EFeatureSettings getFeatureAccess_Name()
	{
		return new V8FeatureSettings.Builder()
				.setFeature(BslPackage.Literals.FEATURE_ACCESS__NAME)	
				.setId()
				.setModel()
				.setCamelCase()
				.build();
	}
}
