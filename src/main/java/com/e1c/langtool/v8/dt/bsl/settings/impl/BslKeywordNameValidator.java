/*
 * Rejects a translated name that matches a BSL keyword, or a built-in function when the key
 * belongs to a method. Both checks run only for a contextual translation key whose settings are
 * the named element's name and whose resource has the bsl extension; every other value returns OK.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.v8.dt.bsl.BslGrammarTokens;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BslKeywordNameValidator implements FeatureValueValidator
{
	/**
	 * Compared with equalsIgnoreCase, so a file extension of BSL or Bsl also matches.
	 */
	private static final String BSL_SUFFIX = "bsl"; //$NON-NLS-1$
	
	@Inject
	private BslGrammarTokens grammarTokens;
	
	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		TranslationKey translationKey = context.getTranslationKey();
		// A plain TranslationKey carries no resource or feature key, so the instanceof test guards
		// both casts below.
		if(translationKey instanceof ContextTranslationKey 
				&& translationKey.getFeatureSettings().equals(
						McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME)
					&& BSL_SUFFIX.equalsIgnoreCase(
						((ContextTranslationKey)translationKey).getResourceId().getFileExtension()))
		{                    
			// Each lookup is tried with the flag false and then true, and a hit under either one
			// rejects the value.
			if(grammarTokens.getKeyword(value, false) != null
					|| grammarTokens.getKeyword(value, true) != null)
			{
				String message = MessageFormat.format(
						Messages.BslKeywordNameValidator_Value__V__equals_BSL_keyword, value);
		        return BslPlugin.createErrorStatus(message, null);
			}
			FeatureKey key = ((ContextTranslationKey)translationKey).getFeatureKey();
			// A built-in function clash counts only for a method's key, Method/<name>, its first
			// segment compared ignoring case.
			if(key.getSegmentCount() == 2 
					&& key.getFirstSegment().equalsIgnoreCase("Method")
						&& (grammarTokens.getBuiltInFunction(value, false) != null
							|| grammarTokens.getBuiltInFunction(value, true) != null))
			{
				String message = MessageFormat.format(
						Messages.BslKeywordNameValidator_Value__V__equals_BSL_built_in_function, value);
		        return BslPlugin.createErrorStatus(message, null);
			}			
		}	
		
		// Reached for non-bsl resources, for other settings, and for names that match no keyword
		// or method built-in.
		return Status.OK_STATUS;
	}
}
