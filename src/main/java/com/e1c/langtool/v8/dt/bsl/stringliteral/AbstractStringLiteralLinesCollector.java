/*
 * Collects the text of a BSL string literal's lines as a translation feature value. The collect
 * method first lets the subclass collect the literal's content and then applies the filters in
 * turn: collect model type, the model-strings flag, emptiness, and the computed check. When all of
 * them pass, it builds a PersistableFeatureValue with the gathered local strings and hands it to
 * the context's add action. Subclasses decide whether lines count as computed by default and what
 * content to collect.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractStringLiteralLinesCollector 
	implements TypedStringLiteralFeatureValueCollector
{
	@Inject
	protected IResourceLookup resourceLookup;

	@Override
	public void collect(StringLiteral stringLiteral, CollectingContext context,
			IProgressMonitor monitor)
	{
		// Runs before any filter, so subclass content is still gathered when the lines value
		// itself is skipped.
		collectContent(stringLiteral, context, monitor);

		// When lines are computed by default, this exits early if the collect model type would
		// reject a computed value, which avoids building the key at all.
		if (isLinesComputedByDefault() && !TranslationUtils.isValidValueForCollectModelType(true, false, false,
				context.getParameters().getCollectModelType()))
			return;
			
		if(!context.getParameters().isCollectModelStrings())
			return;
			
		ContextTranslationKey linesArrayTranslationKey = createLiteralLinesContextTranslationKey(stringLiteral, context.getFeatureKeyProvider());
			
		Map<String, String> linesLocalStrings = new HashMap<String, String>();
		Map<String, String> nstrLocalStrings = new HashMap<String, String>();
		
			
		// The trimmed source text is stored under the default language and passed with the
		// requested languages to fillLocalStrings. Only linesLocalStrings is later attached to the
		// feature value.
		if (StringUtils.isNotEmpty(linesArrayTranslationKey.getValue()))
			nstrLocalStrings.put(context.getDefaultLanguageCode(), linesArrayTranslationKey.getValue());
			
		FeaturesCollectorUtil.fillLocalStrings(linesLocalStrings, nstrLocalStrings,
				context.getParameters().getLanguages());
			
		// A value counts as present if the source text is non-empty or any local string was
		// gathered. Without collect-empty-value, a literal with neither is skipped.
		boolean containsValue = StringUtils.isNotEmpty(linesArrayTranslationKey.getValue())
					|| !linesLocalStrings.isEmpty();
			
		if (!context.getParameters().isCollectEmptyValue() && !containsValue) 
			return;

		// The computed-name service is queried only when lines are not computed by default.
		boolean computed = isLinesComputedByDefault() 
				|| isComputedValue(stringLiteral, linesArrayTranslationKey.getValue(), context);

		// Repeats the model-type check with the real computed flag, which by this point may be
		// false for subclasses that do not default to computed.
		if (TranslationUtils.isValidValueForCollectModelType(computed, false, false,
				context.getParameters().getCollectModelType()))
		{
			FeatureValue featureValue = new PersistableFeatureValue(linesArrayTranslationKey, computed);

			featureValue.getLocalStrings().putAll(linesLocalStrings);

			context.getAddAction().accept(stringLiteral, featureValue);				
		}
	}
	
	protected abstract boolean isLinesComputedByDefault();
	protected abstract void collectContent(StringLiteral stringLiteral, CollectingContext context,
			IProgressMonitor monitor);
	

	/**
	 * By default the context's computed-name service decides, for the lines feature of this
	 * literal; subclasses can override the decision.
	 */
	protected boolean isComputedValue(StringLiteral stringLiteral, String linesArray, CollectingContext context)
	{
		return context.getComputedNameService()
				.isComputedString(stringLiteral, 
						BslFeatureSettings.Literals.STRING_LITERAL__LINES);		
	}
	
	protected ContextTranslationKey createLiteralLinesContextTranslationKey(IFile resourceId, FeatureKey featureKey, String linesValue)
	{
		return new ContextTranslationKeyImpl(resourceId, featureKey,
				BslFeatureSettings.Literals.STRING_LITERAL__LINES, linesValue);
	}

	protected ContextTranslationKey createLiteralLinesContextTranslationKey(StringLiteral stringLiteral,
			ITranslationFeatureKeyProvider featuresKeyProvider)
	{
		FeatureKey featureKey = featuresKeyProvider.getFeatureKey(stringLiteral,
				BslFeatureSettings.Literals.STRING_LITERAL__LINES);
		IFile resourceId = resourceLookup.getPlatformResource(stringLiteral);

		// The key's value is the literal's string with surrounding whitespace trimmed, next to the
		// feature key from the provider and the platform file from the resource lookup.
		String value = BslUtils.getString(stringLiteral).trim();

		return createLiteralLinesContextTranslationKey(resourceId, featureKey, value);
	}
}
