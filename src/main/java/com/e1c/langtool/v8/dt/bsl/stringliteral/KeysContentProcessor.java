/*
 * Rewrites the lines of a string literal that holds keys, replacing each key token with its
 * translation for the target language. process first tries the inherited whole-line translation
 * (full or context, chosen by a stored-priority check on the literal). If that yields nothing, it
 * tokenizes each line and resolves every key in turn: stored translation first, then, when the
 * script variant changes, the internalized DB view term, then the context property name.
 * Separators between keys are kept as they were. Resolved key/translation pairs go to the
 * project's BslDerivedPropertyCache, keyed by module URI, method name and offset within the
 * method.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.BslDerivedPropertyCache;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefBslCacheProvider;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * The processor translates any keys in the string, such as metadata names
 *
 */
@Singleton
public class KeysContentProcessor extends AbstractStringLiteralLinesProcessor
{
	@Inject
	protected IResourceLookup resourceLookup;
	
	@Inject
	protected ITranslationFeatureKeyProvider translationKeyProvider;
	
	@Inject
	private InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;

	@Inject
	private ContextDefBslCacheProvider contextDefCacheProvider;
	
	@Inject
	private IStringLiteralTypeComputer typeComputer;	
	
	@Inject
	private BslPreferences bslPreferences;	

	@Override
	public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
	{
		// A literal qualifies when its types include at least one supported key type and none of
		// the skip types, so a skip type always wins over a supported one.
		return typeComputer.containsAnyType(types, KeysCollector.SUPPORTED_TYPES)
			   && !typeComputer.containsAnyType(types, KeysCollector.SKIP_TYPES);
	}

	@Override
	public List<String> process(StringLiteral literal,
								Collection<LiteralType> types, 
								IProjectTranslationProvider translationProvider, 
								TranslateLanguage language, 
								CancelIndicator monitor)
	{
		List<String> lines = literal.lines(false);
		// When neither the script variant nor the default language changes, nothing is translated
		// and the original lines come back unchanged.
		if (!isChangeScriptVariant(translationProvider) && !isChangeDefaultLanguage(translationProvider))
			return lines;
		
		boolean priority = isStringLiteralLinesFullTranslationStoredPriority(literal); // check some feature in literal
		// The priority flag picks which inherited whole-line translation runs; an empty result
		// sends control to the key-by-key path below.
		List<String> newLines = priority
				? getLineTranslation(literal, lines, types, translationProvider, language, monitor)
				: getContextLineTranslation(literal, lines, types, translationProvider, language, monitor);
		
		if (!newLines.isEmpty())
		{
			// Keys are paired with translations by their order in the original and translated
			// text, so the cache is filled before returning.
			updateKeyCache(literal, types, lines, newLines, translationProvider);
			return newLines;
		}
		
		IFile file = resourceLookup.getPlatformResource(literal);
		// Without a workspace file no context key can be built for the stored lookup, so the
		// original lines are returned.
		if (file == null)
			return lines;

		newLines = Lists.newArrayListWithExpectedSize(lines.size());
		
		FeatureKey featureKey = translationKeyProvider.getKey(literal);
		boolean isRussian = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
		// isRussian, derived from the project's script variant, selects the context definitions
		// here and the DB view term direction in getKeyTranslation.
		ContextDefCache contextDefCache = contextDefCacheProvider.getContextDefCache(literal, isRussian);
		Environmental environmental = EcoreUtil2.getContainerOfType(literal, Environmental.class);
		// Only environments both loaded by the project preferences and available to the enclosing
		// Environmental container are used for context lookup.
		Environments actualEnvs = bslPreferences.getLoadEnvs(file.getProject()).intersect(environmental.environments());
		// keysList covers the whole literal, with lines joined by a space, and gives context to
		// property name lookup; it stays empty when only the default language changes, because
		// that lookup is skipped then.
		List<String> keysList = isChangeScriptVariant(translationProvider)
				? getKeys(String.join(" ", lines), true) // may literal type filter keys by KeyTypeComputer
				: Collections.emptyList(); // don't change string
		List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
		boolean hasTanslation = false;
		
		for (String line : lines)
		{
			// On cancellation any partially built lines are dropped and the original lines are
			// returned.
			if (monitor.isCanceled()) return lines;
			
			StringBuilder sb = new StringBuilder();
			List<String> lineKeyList = getKeys(line, true); // may literal type filter keys by KeyTypeComputer
			int position = 0;
			for (String key : lineKeyList)
			{
				// getKeys returns tokens in order, so each key is searched from the end of the
				// previous one, and the text in between is copied verbatim; for line "A.B" with
				// keys A and B: A at 0, position 1; B at 2, "." copied, position 3.
				int index = line.indexOf(key, position);
				if (index > position)
					sb.append(line.substring(position, index));
				String translation = getKeyTranslation(key, keysList, literal, featureKey, actualEnvs, contextDefCache, file, 
													   translationProvider, language, isRussian, monitor);
				translation = fixKeyTranslationCase(key, translation);
				// A translation that differs from its key only by letter case does not count as a
				// real translation.
				if (!key.equalsIgnoreCase(translation))
					hasTanslation = true;
				sb.append(translation);
				result.add(Tuples.create(key, translation));
				position = index + key.length();
			}
			if (position < line.length())
				sb.append(line.substring(position));
			newLines.add(sb.toString());
		}
		
		// If no key changed and the literal has several keys, the whole-line translation is tried
		// as a fallback; when it succeeds, the cache is filled from it, but the key-by-key lines
		// are still returned.
		if (!hasTanslation && keysList.size() > 1)
		{
			List<String> nonContextLines = getLineTranslation(literal, lines, types, translationProvider, language, monitor);
			if (!nonContextLines.isEmpty())
			{
				// For a single-line literal that is a word, the cached value comes from the
				// key-by-key line, case-adjusted to the original line, instead of the whole-line
				// result.
				if (lines.size() == 1 && nonContextLines.size() == 1 && !StringUtils.isNotWord(lines.get(0)))
				{
					String translation = fixKeyTranslationCase(lines.get(0), newLines.get(0));
					nonContextLines.clear();
					nonContextLines.add(translation);
				}
				updateKeyCache(literal, types, lines, nonContextLines, translationProvider);	
				return newLines;
			}
		}
		
		updateKeyCache(literal, types, result, translationProvider);
		return newLines;
	}

	/**
	 * Pairs keys in the original and translated lines by index, stopping at the shorter list; with
	 * keys [X, Y] and translations [P] only (X, P) is cached. Lines are joined with no separator,
	 * so a key split across lines merges with its neighbour.
	 */
	protected void updateKeyCache(StringLiteral literal, Collection<LiteralType> types, List<String> lines, List<String> newLines,
								  IProjectTranslationProvider translationProvider)
	{
		if (!typeComputer.containsAnyType(types, new String[] {"Key", "Keys"}))
			return;
		List<Pair<String, String>> translations = new ArrayList<Pair<String, String>>();		
		List<String> keyList = getKeys(String.join("", lines), true); // join all lines and find keys
		List<String> translatedKeyList = getKeys(String.join("", newLines), true); // join all lines and find keys
		for (int  i = 0; i < keyList.size() && i < translatedKeyList.size(); i++)
		{
			String key = keyList.get(i);
			String translation = translatedKeyList.get(i);
			translations.add(Tuples.create(key, translation));
		}
		updateKeyCache(literal, types, translations, translationProvider);
	}
	
	protected void updateKeyCache(StringLiteral literal,
								  Collection<LiteralType> types, 
								  List<Pair<String, String>> translations,
								  IProjectTranslationProvider translationProvider)
	{
		ICompositeNode node = NodeModelUtils.findActualNodeFor(literal);
		if (node == null || !typeComputer.containsAnyType(types, new String[] {"Key", "Keys"}))
			return;
		// The cache offset is the literal's position relative to the start of its enclosing
		// method; a literal outside any method keeps its absolute offset and an empty method name.
		int localOffset = node.getTotalOffset();
		String methodName = "";
		String moduleUri = EcoreUtil.getURI(
									EcoreUtil2.getContainerOfType(literal, com._1c.g5.v8.dt.bsl.model.Module.class))
									.toString();
		
		Method method = EcoreUtil2.getContainerOfType(literal, Method.class);
		if (method != null)
		{
			methodName = method.getName();
			ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(method);
			localOffset -= methodNode.getTotalOffset();
		}		
		BslDerivedPropertyCache cache = 
				translationProvider.getCache(BslDerivedPropertyCache.class);
		String nodeText = node.getText();
		int fromIndex = 0;
		for (Pair<String, String> item : translations)
		{
			// Each key is located in the literal's source text after the previous match, and the
			// stored offset is method-relative start plus position; a key not found is skipped,
			// but fromIndex still advances by its length.
			int position = nodeText.indexOf(item.getFirst(), fromIndex);
			fromIndex += item.getFirst().length();
			if (position == -1)
				continue;
			String translation = item.getSecond();
			fromIndex = position + item.getFirst().length();
			
			cache.putTranslation(moduleUri, methodName, localOffset + position, translation);
		}
	}

	/**
	 * Read stored translation for the key. If there is no stored translation and the script variant is changed,
	 * try the internalized DB view term and then the context property name.
	 * @param key
	 * @param keysList - all keys of the literal
	 * @param literal
	 * @param literalFeatureKey
	 * @param actualEnvs
	 * @param contextDefCache
	 * @param file
	 * @param translationProvider
	 * @param language
	 * @param isRussian
	 * @param monitor
	 * @return translation for key, or the key itself
	 */
	protected String getKeyTranslation(String key, 
										List<String> keysList,
			   							StringLiteral literal, 
			   							FeatureKey literalFeatureKey, 
			   							Environments actualEnvs, 
			   							ContextDefCache contextDefCache, 
			   							IFile file,
			   							IProjectTranslationProvider translationProvider,
			   							TranslateLanguage language, 
			   							boolean isRussian, 
			   							CancelIndicator monitor) 
	{
		// The stored translation is looked up under a per-key context key with an empty
		// storage-type array.
		ContextTranslationKey contextKey = createFeatureValue(literal, literalFeatureKey, file, key);
		String translation = translationProvider.getStoredTranslation(
							 contextKey, language, new ITranslationStorageProvider.Storage.Type[0]);
		if (StringUtils.isNotEmpty(translation))
			return translation;		

		if (isChangeScriptVariant(translationProvider))
		{
			// get internalize DB view term
			translation = internalizeDbViewTermsProvider.getInternalizeEnumValue(key, isRussian);
			if (StringUtils.isNotEmpty(translation))
				return translation;

			// get key translation from context
			translation = contextDefCache.getPropertyName(key, actualEnvs, keysList);
			if (StringUtils.isNotEmpty(translation))
				return translation;
			
		}
		return key;
	}

	/**
	 * Splits on the listed delimiters, drops non-word tokens, and drops tokens
	 * KeyTypeComputer.isKey rejects when checkValidKey is set; null or delimiter-only content
	 * yields an immutable empty list.
	 */
	protected List<String> getKeys(String content, boolean checkValidKey) 
	{
		if (content == null)
			return Collections.<String>emptyList();

		StringTokenizer tokenizer = new StringTokenizer(content, " \t\n\r\f,|[].'\"(){}<>?!@=-;%/\\#&:\u2116$^*");
		if (!tokenizer.hasMoreTokens())
			return Collections.<String>emptyList();
		
		List<String> keysList = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) 
		{
			String key = tokenizer.nextToken();
			if (StringUtils.isNotWord(key))
				continue;	// skip non-word
			if (checkValidKey && !KeyTypeComputer.isKey(key))
				continue;
			keysList.add(key);
		}
		return keysList;
	}
	
	protected ContextTranslationKey createFeatureValue(StringLiteral literal, 
													   FeatureKey literalFeatureKey, 
													   IFile file,
													   String key)
	{
		// The literal's feature key loses its last segment and gains the key and "Key", so every
		// key in a literal gets its own stored-translation slot.
		return new ContextTranslationKeyImpl(file, literalFeatureKey.skipLast(1).append(key).append("Key"), 
											 BslFeatureSettings.Literals.STRING_LITERAL__KEY, key);
	}	

	@Override
	protected boolean isChangeScriptVariant(IProjectTranslationProvider translationProvider)
	{
		// Both flags are read from the project of the translation provider, not from the literal.
		return translationProvider.getProject().isChangeScriptVariant();
	}

	@Override
	protected boolean isChangeDefaultLanguage(IProjectTranslationProvider translationProvider)
	{
		return translationProvider.getProject().isChangeDefaultLanguage();
	}
	
}
