package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.services.BslGrammarAccess;
import com.e1c.langtool.common.StringUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.Keyword;

/**
 * Keywords and built-in function name accessor.
 *
 */
@Singleton
public class BslGrammarTokens
{
	@Inject
	private BslGrammarAccess grammar;

	// mapping: English name to Russian name and vice versa
	private Map<String, String> keywords;
	private Map<String, String> keywordsRu;

	private Map<String, String> builtin;
	private Map<String, String> builtinRu;

	/**
	 * Finds keyword and return associated keyword in specified language.
	 * @param token Source keyword.
	 * @param isRu If true then returns Rus keyword or vice versa.
	 * @return If specified token is a keyword then returns associated keyword in specified language, otherwise returns null.
	 */
	public String getKeyword(String token, boolean isRu)
	{
		// Null and empty tokens are never looked up and always yield null.
		if (StringUtils.isNullOrEmpty(token))
		{
			return null;
		}

		// load() fills all four maps at once. With isRu true the lookup uses keywords, which maps
		// the first keyword of each grammar pair to the second. keywordsRu maps the second back to
		// the first.
		if (keywords == null || keywordsRu == null)
		{
			load();
		}

		// dictionaries are case insensitive
		return isRu ? keywords.get(token.toLowerCase()) : keywordsRu.get(token.toLowerCase());
	}

	/**
	 * Finds built-in function and return associated built-in function name in specified language.
	 * @param token Source string.
	 * @param isRu If true then returns Rus name or vice versa.
	 * @return If specified token is a built-in function name then returns associated keyword name in specified language, otherwise returns null.
	 */
	public String getBuiltInFunction(String token, boolean isRu)
	{
		if (StringUtils.isNullOrEmpty(token))
		{
			return null;
		}

		if (builtin == null || builtinRu == null)
		{
			load();
		}

		// dictionaries are case insensitive
		return isRu ? builtin.get(token.toLowerCase()) : builtinRu.get(token.toLowerCase());
	}

	// lazy load tokens from grammar file
	private synchronized void load()
	{
		// Checked again under the lock so that concurrent first calls build the maps only once.
		if (keywords == null || keywordsRu == null || builtin == null || builtinRu == null)
		{
			EList<EObject> contents;
			Keyword keyword;

			contents = grammar.getExtNameRule().getAlternatives().eContents();

			ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
			ImmutableMap.Builder<String, String> builderRu = ImmutableMap.builder();

			// Alternatives are read as adjacent pairs. For [A, B, C, D] one map gets a->B, c->D
			// and the other b->A, d->C. A keyword with no keyword right after it is skipped.
			for (int i = 0; i < contents.size(); i++)
			{
				EObject element = contents.get(i);
				if (element instanceof Keyword)
				{
					keyword = (Keyword)element;
					// Null is spelled the same in both languages, so it maps to itself and takes
					// no partner.
					if (keyword.getValue().equalsIgnoreCase("Null"))
					{
						builder.put(keyword.getValue().toLowerCase(), keyword.getValue());
						builderRu.put(keyword.getValue().toLowerCase(), keyword.getValue());
					}
					else if (i + 1 < contents.size() && contents.get(i + 1) instanceof Keyword)
					{
						i++;
						Keyword keyword2 = (Keyword)contents.get(i);
						builder.put(keyword.getValue().toLowerCase(), keyword2.getValue());
						builderRu.put(keyword2.getValue().toLowerCase(), keyword.getValue());
					}
				}
			}

			// ImmutableMap.Builder.build() throws if two entries share a lowercased key.
			keywords = builder.build();
			keywordsRu = builderRu.build();

			contents = grammar.getBUILTINRule().getAlternatives().eContents();

			builder = ImmutableMap.builder();
			builderRu = ImmutableMap.builder();
			// functions that have the same name in both languages
			Set<String> mono = ImmutableSet.of(
					"ACos", "ASin", "ATan", "Cos", "Exp", "Log", "Log10", "Pow", "Sin", "Sqrt", "Tan");
			for (int i = 0; i < contents.size(); i++)
			{
				EObject element = contents.get(i);
				if (element instanceof Keyword)
				{
					keyword = (Keyword) element;
					// Names in mono map to themselves in both maps instead of pairing with the
					// next keyword.
					if (mono.contains(keyword.getValue()))
					{
						builder.put(keyword.getValue().toLowerCase(), keyword.getValue());
						builderRu.put(keyword.getValue().toLowerCase(), keyword.getValue());
					}
					else if (i + 1 < contents.size() && contents.get(i + 1) instanceof Keyword)
					{
						i++;
						Keyword keyword2 = (Keyword)contents.get(i);
						builder.put(keyword.getValue().toLowerCase(), keyword2.getValue());
						builderRu.put(keyword2.getValue().toLowerCase(), keyword.getValue());
					}
				}
			}

			builtin = builder.build();
			builtinRu = builderRu.build();
		}
	}
}
