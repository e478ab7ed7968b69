/*
 * Chooses validators by comparing the given settings for equality with known literals. Plain
 * string literal lines get both the line-count and parameter validators, NStr lines get only the
 * parameter validator, and named element names get the keyword validator. A new list is built on
 * each call and stays empty when nothing matches.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorContributor;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contributor to provide validators from bsl module
 */
public class BslValidatorContributor implements ValidatorContributor
{        
	@Inject
	private Provider<BslKeywordNameValidator> bslKeywordNameValidatorProvider;
	
	@Override
	public Collection<FeatureValueValidator> getValidators(FeatureSettings featureSettings)
	{
		List<FeatureValueValidator> result = new ArrayList<FeatureValueValidator>();

		if(featureSettings.equals(BslFeatureSettings.Literals.STRING_LITERAL__LINES))
		{
			// Added before the parameter validator, so for plain lines settings the line-count
			// validator comes first in the returned list.
			result.add(new StringLiteralLinesValidator());
		}
		
		if(featureSettings.equals(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME))
		{
			// Obtained through the Guice provider, so its injected grammar tokens are filled in; a
			// direct new would leave them null.
			result.add(bslKeywordNameValidatorProvider.get());
		}
		
		if(featureSettings.equals(BslFeatureSettings.Literals.STRING_LITERAL__LINES) 
				|| featureSettings.equals(BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES))
		{
			result.add(new StringLiteralParamValidator());
		}
		
		return result;
	}

}
