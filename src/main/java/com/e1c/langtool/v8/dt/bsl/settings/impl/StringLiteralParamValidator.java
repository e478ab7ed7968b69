/*
 * Checks that every parameter found in the source text, in either NStr-style or template form,
 * also appears in the translation. An empty translation or a source without parameters passes. Any
 * missing parameters are reported in one error, sorted by name.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validate parameter references in template texts or NStr strings
 * are in appropriate translation
 */
public class StringLiteralParamValidator implements FeatureValueValidator
{
	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		if(StringUtils.isNotEmpty(value))
		{
			String srcValue = context.getTranslationKey().getValue();
			
			//Check parameter list
			Set<String> srcParams = new HashSet<>();
			// Both parameter syntaxes go into one set, so a name used in both forms or repeated
			// counts once.
			srcParams.addAll(Utils.getParamsMapFromNls(srcValue).values());
			srcParams.addAll(Utils.getStrTemplateParams(srcValue).values());
				
			if(!srcParams.isEmpty())
			{
				Set<String> params = new HashSet<>();
				params.addAll(Utils.getParamsMapFromNls(value).values());
				params.addAll(Utils.getStrTemplateParams(value).values());

				//Check parameters that are already lost in destination language 
				srcParams.removeAll(params);
				
				// After removeAll only source parameters absent from the translation remain; extra
				// parameters that appear only in the translation are never reported.
				if(!srcParams.isEmpty())
				{
					String message = createErrorMessage(srcParams);						
					return BslPlugin.createErrorStatus(message, null);
				}
			}
		}
		
		return Status.OK_STATUS;
	}

	protected String createErrorMessage(Set<String> srcParams)
	{
		List<String> params = new ArrayList<String>(srcParams);
		//Let us sort parameters
		Collections.sort(params);
		return MessageFormat.format(
				Messages.StringLiteralParamValidator_NStr_has_no_replace_params___P, String.join(", ", params));
	}
}
