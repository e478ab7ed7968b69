/*
 * Rejects a non-empty translation of string literal lines whose line count differs from that of
 * the source value. Empty translations and every other settings type pass.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StringLiteralLinesValidator implements FeatureValueValidator
{
	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		FeatureSettings featureSettings = context.getTranslationKey().getFeatureSettings();

		if(featureSettings.equals(BslFeatureSettings.Literals.STRING_LITERAL__LINES))
		{
			if(StringUtils.isNotEmpty(value))
			{
				// String.lines splits on \n, \r and \r\n, and a trailing terminator adds no line,
				// so "a\nb" and "a\nb\n" both count 2.
				long valueLineCount = value.lines().count();
				long sourceLineCount = context.getTranslationKey().getValue().lines().count();
								
				if(sourceLineCount != valueLineCount)
				{
					// Formatted with the source count as the first argument and the translation
					// count as the second.
					String message = MessageFormat.format(
							Messages.StringLiteralLinesValidator_String_literal_has__N__lines_instead_of__M__in_source,
								sourceLineCount, valueLineCount);
			        return BslPlugin.createErrorStatus(message, null);
				}
			}
		}	
		return Status.OK_STATUS;
	}
}
