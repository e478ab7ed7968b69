/*
 * Base for processors that tokenize query-like text held in BSL string literals with
 * QlPartStringParser and build translation keys for the keys, string literals and comments found
 * in it. The literal content itself is not collected here, and lines are always treated as
 * computed, so the inherited collector records the lines value only when computed values are
 * allowed. Subclasses get a prepared parser from getQlPartStringParser, pull text from tokens with
 * the get helpers, and build keys with the create methods. Each key reuses the literal's feature
 * key with its last segment replaced by the extracted value and a type-specific name.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.ql.QlPartStringParser;
import com.e1c.langtool.v8.dt.ql.settings.QlFeatureSettings;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.antlr.runtime.Token;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractQueryPartProcessor extends AbstractStringLiteralLinesCollector
{	
	@Inject
	protected Provider<QlPartStringParser> stringParserProvider;
	@Inject
	protected InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;
	@Inject
	protected IStringLiteralTypeComputer typeComputer;
	@Inject
	protected IV8ProjectManager v8ProjectManager;	
	
	@Override
	protected void collectContent(StringLiteral stringLiteral, CollectingContext context,
			IProgressMonitor monitor)
	{		
		//Do nothing
	}
	
	@Override
	protected boolean isLinesComputedByDefault()
	{
		//Always consider lines as computed
		return true;
	}

	/**
	 * Each call gets a new parser from the provider, so parser state is never shared between
	 * calls.
	 */
	protected QlPartStringParser getQlPartStringParser(String content)
	{
		QlPartStringParser parser = stringParserProvider.get();
		
		//Some literals in text templates starts with gap symbols and single quote, let us consider
		//them as string literals
		int quoteIndex = content.indexOf('"');
		
		// A single double quote with only whitespace before it is read as an opening quote and
		// replaced by a space: `  "Hello` is parsed as `   Hello`. Text with a second quote, or
		// with non-blank text before the first, is parsed unchanged.
		if(quoteIndex > -1 && StringUtils.isBlank(content.substring(0, quoteIndex)) 
				&& content.indexOf('"', quoteIndex + 1) == -1)
		{
			parser.setString(content.replace('"', ' '));
		}
		else
		{
			parser.setString(content);
		}
		
		return parser;
	}
		
	protected String getKey(Token token, QlPartStringParser parser)
	{
		String keyContent = token.getText();
		if(keyContent != null)
		{
			keyContent = keyContent.trim();
		}
		
		// The value is returned trimmed, and null is returned when it is empty or rejected by
		// isNotWord.
		if(!StringUtils.isNullOrEmpty(keyContent) && !StringUtils.isNotWord(keyContent))
		{
			return keyContent;
		}

		return null;
	}

	protected String getStringLiteralContent(Token token, QlPartStringParser parser)
	{
		// Tokens the parser can name are grammar tokens, so only unnamed tokens yield content; all
		// others return null.
		String tokenName = parser.getTokenName(token);
		if(tokenName == null)
		{
			String valueText = token.getText().trim();
			if(valueText.startsWith("\"") && valueText.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Drops the outer quotes and collapses doubled quotes: `"say ""hi"""` becomes `say
				// ""hi""` after slicing and then `say "hi"`. Unquoted text is returned trimmed as
				// is.
				valueText = valueText.substring(1);
				valueText = valueText.substring(0, valueText.length() - 1);
				valueText = valueText.replaceAll("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return valueText;
		}
		return null;
	}

	protected String getCommentContent(Token token, QlPartStringParser parser)
	{
		String tokenName = parser.getTokenName(token);
		if(tokenName == null)
		{
			String valueText = token.getText().trim();
			if(valueText.startsWith("//")) //$NON-NLS-1$
			{
				// Strips the whole run of leading slashes, not just two: for "/// note" the loop
				// reaches i = 2, sets startIndex to 3 and stops at the space, leaving "note" after
				// the trim.
				int startIndex = "//".length(); //$NON-NLS-1$

				//Skip all leading slashes
				for(int i = "//".length(); i < valueText.length() && valueText.charAt(i) == '/'; i++) //$NON-NLS-1$
				{
					startIndex = i + 1;
				}
				valueText = valueText.substring(startIndex);
			}
			return valueText.trim();
		}
		return null;
	}	
	
	protected ContextTranslationKey createKeyContextTranslationKey(IFile resourceId, FeatureKey featureKey, String keyValue)
	{
		// The last segment of the literal's key is replaced, so A/B/Lines becomes
		// A/B/<keyValue>/Key.
		return new ContextTranslationKeyImpl(resourceId, featureKey.skipLast(1).append(keyValue)
				.append("Key"), BslFeatureSettings.Literals.STRING_LITERAL__KEY, keyValue); //$NON-NLS-1$
	}

	protected ContextTranslationKey createStringLiteralContextTranslationKey(IFile resourceId, FeatureKey featureKey, String stringLiteralValue)
	{
		// Follows the same shape as the key variant, ending with the content feature's name
		// instead of Key.
		FeatureKey stringLiteralKey = featureKey.skipLast(1).append(stringLiteralValue)
					.append(QlFeatureSettings.Literals.STRING_LITERAL_EXPRESSION__CONTENT.getName());

		return new ContextTranslationKeyImpl(resourceId, stringLiteralKey, QlFeatureSettings.Literals.STRING_LITERAL_EXPRESSION__CONTENT, stringLiteralValue);
	}
	
	protected ContextTranslationKey createCommentContextTranslationKey(IFile resourceId, FeatureKey featureKey, String commentValue)
	{
		// Follows the same shape again, ending with the comment description feature's name.
		FeatureKey stringLiteralKey = featureKey.skipLast(1).append(commentValue)
					.append(QlFeatureSettings.Literals.COMMENT__DESCRIPTION.getName());

		return new ContextTranslationKeyImpl(resourceId, stringLiteralKey,
				QlFeatureSettings.Literals.COMMENT__DESCRIPTION, commentValue);
	}
}
