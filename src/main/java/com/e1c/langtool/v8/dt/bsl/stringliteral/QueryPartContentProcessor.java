package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.ql.model.FunctionExpression;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.ql.QlPartStringParser;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.Token;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.Alternatives;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Обработчик перевода содержимого для {@code Query-part}
 */
public class QueryPartContentProcessor extends AbstractQueryPartProcessor implements TypedStringLiteralContentProcessor
{
	@Inject // $codepro.audit.disable
	private ITranslationFeatureKeyProvider translationKeyProvider;

	@Override
	public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
	{
		// Applies only to literals whose computed types include Query-part, the type name returned
		// by QueryPartTypeComputer.
		return typeComputer.containsAnyType(types, new String[] { "Query-part" });
	}

	@Override
	public List<String> process(StringLiteral literal, Collection<LiteralType> types,
		IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor)
	{
		// These original lines are the result of every early exit, every cancellation and every
		// edit failure below.
		var lines = literal.lines(false);

		if (!isChangeDefaultLanguage(translationProvider))
		{
			// если использование главного языка отключено, то используем строку как есть
			return lines;
		}

		if (!isChangeScriptVariant(translationProvider))
		{
			// если использование варианта языка отключено, то используем строку как есть
			return lines;
		}

		var file = resourceLookup.getPlatformResource(literal);
		if (file == null)
		{
			return lines;
		}

		var project = v8ProjectManager.getProject(literal);
		if (project == null)
		{
			return lines;
		}

		// Joined with "\n" because the parser and the document below both work on this text, so
		// token lines and document lines refer to the same text.
		var literalContent = String.join("\n", lines);
		var featureKey = translationKeyProvider.getFeatureKey(literal,
			BslFeatureSettings.Literals.STRING_LITERAL__LINES);

		// проверим перевод всего фрагмента штатными средствами
		var contextKey = createLiteralLinesContextTranslationKey(file, featureKey, literalContent);
		// A stored context translation of the whole fragment takes priority over token-by-token
		// replacement. An empty result means none was found or the work was cancelled.
		var newLines = getLineContextTranslation(literal, literalContent, contextKey, translationProvider, language,
			monitor);
		if (!newLines.isEmpty())
		{
			return newLines;
		}

		if (monitor.isCanceled())
		{
			// операция отменена, возвращаем строку как есть
			return lines;
		}

		// убираем индекс строки, чтобы использовать ключ для перевода ключей не привязанный к определенной строке
		featureKey = featureKey.skipLast(1);
		var isRussian = getScriptVariant(translationProvider).equals(ScriptVariant.RUSSIAN);
		// Tokens carry a 1-based line and a 0-based column into literalContent, and addReplace
		// turns them into offsets in this document.
		IDocument document = new Document(literalContent);
		// All replacements are collected first and applied at once, so earlier edits do not shift
		// the offsets of later tokens. Overlapping edits throw and are handled in the catch below.
		var edit = new MultiTextEdit();
		// Counts every token, skipped ones included. The whole-fragment fallback needs more than
		// one.
		int total = 0;

		QlPartStringParser parser = getQlPartStringParser(literalContent);
		Iterator<Token> iterator = parser.iterator();
		while (iterator.hasNext())
		{
			if (monitor.isCanceled())
			{
				// операция отменена, возвращаем строку как есть
				return lines;
			}

			Token token = iterator.next();
			total++;

			if (parser.isSkipToken(token))
			{
				// пропускаем только то что нельзя перевести
				continue;
			}

			if (parser.isKeyword(token))
			{
				// получаем все ключевые слова как правила разбора которых ключевое слово входит
				List<Keyword> keywords = parser.getKeyword(token);

				replaceKeyword(document, edit, token, keywords, translationProvider);
			}
			else if (parser.isStringLiteral(token))
			{
				String literalText = getStringLiteralContent(token, parser).trim();

				// проверяем что строка не пустая и не состоит только из пунктуации
				if (!StringUtils.isBlank(literalText) && !StringUtils.isNotWord(literalText))
				{
					// создаем ключ для строки
					var keyValue = createStringLiteralContextTranslationKey(file, featureKey, literalText);

					// считываем сохранённое значение
					String translation = translationProvider.getStoredTranslation(keyValue, language);

					if (StringUtils.isNotEmpty(translation))
					{
						// A quote in the stored translation is doubled, the form a quote takes
						// inside the enclosing string literal.
						translation = translation.replaceAll("\"", "\"\"");

						// When the token holds more than the trimmed text, such as quotes or
						// spaces, only that text is replaced and the surroundings stay.
						// String.replace changes every occurrence of it within the token.
						if (!literalText.equals(token.getText()))
						{
							translation = token.getText().replace(literalText, translation);
						}

						addReplace(document, edit, token, translation);
					}
				}
			}
			else if (parser.isComment(token))
			{
				String comment = getCommentContent(token, parser).trim();

				// проверяем что строка не пустая и не состоит только из пунктуации
				if (!StringUtils.isBlank(comment) && !StringUtils.isNotWord(comment))
				{
					// создаем ключ для строки
					var keyValue = createCommentContextTranslationKey(file, featureKey, comment);

					// считываем сохранённое значение
					String translation = translationProvider.getStoredTranslation(keyValue, language);
					if (StringUtils.isNotEmpty(translation))
					{
						// Keeps the comment marker and spacing of the token and swaps only the
						// trimmed comment text.
						translation = token.getText().replace(comment, translation);

						addReplace(document, edit, token, translation);
					}
				}
			}
			else if (parser.isFunction(token) && parser.getFunction(token, literal) != null)
			{
				FunctionExpression func = parser.getFunction(token, literal);
				// Function names come from the query model in the spelling of the project's script
				// variant, not from stored translations.
				String funcName = isRussian ? func.getNameRu() : func.getName();

				addReplace(document, edit, token, funcName);
			}
			else
			{
				String key = getKey(token, parser);
				if (key != null)
				{
					// Lookup order is context storage, then built-in ru/en enum values, then the
					// general translation table. The first non-empty result is used.
					var keyValue = createKeyContextTranslationKey(file, featureKey, key);

					// контекстуальный перевод типов
					String translation = translationProvider.getStoredTranslation(keyValue, language,
						ITranslationStorageProvider.Storage.Type.CONTEXT);
					if (StringUtils.isNullOrEmpty(translation))
					{
						// автоматический перевод типов ru/en
						translation = internalizeDbViewTermsProvider.getInternalizeEnumValue(key, isRussian);
					}
					if (StringUtils.isNullOrEmpty(translation))
					{
						// перевод остальных ключей таблица переводов
						translation = translationProvider.getStoredTranslation(keyValue, language);
					}

					// заменяем ключ найденным переводом
					if (StringUtils.isNotEmpty(translation))
					{
						if (!key.equals(token.getText()))
						{
							translation = token.getText().replace(key, translation);
						}

						addReplace(document, edit, token, translation);
					}
				}
			}
		}

		// The whole fragment is sent for translation only when no token was replaced and it had
		// more than one token. Otherwise the collected edits, possibly none, are applied below.
		if (!edit.hasChildren() && total > 1)
		{
			// если не было произведено ни одной замены, то запрашиваем полный перевод фрагмента
			var translation = translationProvider.getTranslation(literal, contextKey, language);
			if (StringUtils.isNotEmpty(translation))
			{
				// восстанавливаем отступы исходной строки
				translation = formatTranslationBySource(literal, literalContent, translation);

				// Carriage returns are dropped, and the limit -1 keeps trailing empty strings, so
				// a final line break survives as an empty last line.
				return Lists.newArrayList(translation.replace("\r", "").split("\n", -1));
			}
		}

		try
		{
			// применяем изменения
			edit.apply(document);
			// Checked after apply, so a cancellation that arrived meanwhile still discards the
			// result.
			if (monitor.isCanceled())
			{
				// операция отменена, возвращаем строку как есть
				return lines;
			}

			return Arrays.asList(document.get().split("\n", -1));
		}
		catch (MalformedTreeException | BadLocationException e1)
		{
			var message = MessageFormat.format("Cannot translate string literal: {0}", EcoreUtil.getURI(literal));
			BslPlugin.log(BslPlugin.createErrorStatus(message, e1));

			return lines;
		}
	}

	/**
	 * Замена ключевых слов согласно текущему варианту языка.
	 * 
	 * TODO: Реализовать сохранение регистра ключевых слов.
	 * 
	 * @param document
	 *        - текущий документ
	 * @param edit
	 *        - коллекция изменений
	 * @param token
	 *        - текущий токен которому принадлежат ключевые слова
	 * @param keywords
	 *        - список ключевых слов для замены
	 * @param translationProvider
	 *        - провайдер переводов
	 */
	private void replaceKeyword(IDocument document, MultiTextEdit edit, Token token, List<Keyword> keywords,
		IProjectTranslationProvider translationProvider)
	{
		// проверяем применение вариантов ключевых слов
		if (!isChangeScriptVariant(translationProvider))
		{
			// если использование варианта языка отключено, то используем строку как есть
			return;
		}

		// проверяем номер строки токена
		if (document.getNumberOfLines() < token.getLine())
		{
			// The token line is 1-based, and a line past the end of the document has no offset to
			// replace at.
			return;
		}

		// проверяем на нулл
		if ("null".equalsIgnoreCase(token.getText())) //$NON-NLS-1$ // $NON-NLS-1$
		{
			// NULL in any letter case is left as written.
			return;
		}

		// Keywords are tried in order, and the first one that yields a replacement produces the
		// only edit for this token.
		for (int i = 0; i < keywords.size(); i++)
		{
			var keyword = keywords.get(i);

			// Every keyword but the last must sit in an Alternatives group. If it is not the
			// group's first element, that first element must be a Keyword. The last keyword is
			// always tried.
			if (i < (keywords.size() - 1))
			{
				EObject parent = keyword.eContainer();

				if (!(parent instanceof Alternatives))
				{
					continue;
				}

				if (((Alternatives)parent).eContents().indexOf(keyword) > 0)
				{
					if (!(((Alternatives)parent).eContents().get(0) instanceof Keyword))
					{
						continue;
					}
				}
			}

			var newKeword = getReplaceText(keyword, getScriptVariant(translationProvider));
			if (newKeword != null)
			{
				addReplace(document, edit, token, newKeword);

				return;
			}
		}
	}

	/**
	 * Reads the Alternatives group as pairs, counted from the first Keyword: English at the even
	 * position and Russian right after it. Example: for [RuleCall, SELECT, ВЫБРАТЬ, FROM, ИЗ] and
	 * ИЗ, index 4 minus shift 1 is 3, rounded down to 2. RUSSIAN gives get(3 + 1) = ИЗ, other
	 * variants give get(2 + 1) = FROM. Returns null without such a group or when the chosen
	 * element is not a Keyword.
	 */
	public static String getReplaceText(Keyword keyword, ScriptVariant sv)
	{
		EObject container = keyword.eContainer();

		if (container != null && container instanceof Alternatives && !container.eContents().isEmpty())
		{
			EList<EObject> eContents = container.eContents();
			int index = -1;
			int shift = 0;

			// Groups of one or two elements keep index -1, which the rounding below turns into 0.
			if (eContents.size() > 2)
			{
				index = eContents.indexOf(keyword);

				if (eContents.get(0) instanceof RuleCall && index > 0)
				{
					for (EObject item : eContents)
					{
						if (item instanceof Keyword)
						{
							break;
						}

						shift++;
					}
				}

				// Each NULL keyword between position 1 and the keyword lowers the shift by one.
				if (shift > 0)
				{
					// выключаем не используемый индекс
					for (int i = index; i > 0; i--)
					{
						EObject item = eContents.get(i);

						if (item instanceof Keyword)
						{
							if ("NULL".equals(((Keyword)item).getValue()))
							{
								shift--;
							}
						}
					}
				}

				index = index - shift;
			}

			// Positions -1, 0 and 1 map to the first pair, and higher odd positions round down to
			// the even one.
			if (index <= 1)
			{
				index = 0;
			}
			else
			{
				if ((index % 2) > 0)
				{
					index--;
				}
			}

			// The Russian form is the second element of each pair.
			if (sv == ScriptVariant.RUSSIAN && eContents.size() > 1)
			{
				index++;
			}

			EObject replaceObject = eContents.get(index + shift);
			if (replaceObject instanceof Keyword)
			{
				return ((Keyword)replaceObject).getValue();
			}
		}

		return null;
	}

	/**
	 * Добавление изменений в коллекцию.
	 * 
	 * @param document
	 *        - текущий документ
	 * @param edit
	 *        - коллекция изменений
	 * @param token
	 *        - текущий токен в котором необходимо заменить часть значения
	 * @param newKeword
	 *        - новое значение
	 */
	protected void addReplace(IDocument document, MultiTextEdit edit, Token token, String newKeword)
	{
		// A null replacement means no counterpart was found and adds no edit.
		if (newKeword == null)
		{
			return;
		}

		int offset = 0;
		try
		{
			// ANTLR lines are 1-based while document lines are 0-based.
			offset = document.getLineOffset(token.getLine() - 1);
		}
		catch (BadLocationException e)
		{
			// строка токена вне документа
			return;
		}

		// Example: a token at line 2, column 4, where line 2 starts at offset 10, is replaced from
		// offset 14 over its full text length.
		offset += token.getCharPositionInLine();
		int length = token.getText().length();

		edit.addChild(new ReplaceEdit(offset, length, newKeword));
	}

	/**
	 * Получение полного перевода фрагмента кода.
	 * 
	 * @param literal
	 *        - строковый литерал для поиска связанных объектов модели
	 * @param sourceString
	 *        - исходная строка, необходима для определения стобца первой строки
	 * @param key
	 *        - ключ перевода
	 * @param translationProvider
	 *        - провайдер перевода проекта
	 * @param language
	 *        - текущий язык перевода
	 * @param monitor
	 *        - индикатор возможности прервать поиск перевода
	 * @return список перевода
	 */
	private List<String> getLineContextTranslation(StringLiteral literal, String sourceString,
		ContextTranslationKey key, IProjectTranslationProvider translationProvider, TranslateLanguage language,
		CancelIndicator monitor)
	{
		// An empty list stands for both no stored translation and cancellation. The caller checks
		// the monitor again to tell them apart.
		if (monitor.isCanceled())
		{
			// операция отменена
			return Collections.emptyList();
		}

		String translation = translationProvider.getStoredTranslation(key, language,
			ITranslationStorageProvider.Storage.Type.CONTEXT);

		if (monitor.isCanceled())
		{
			// операция отменена
			return Collections.emptyList();
		}

		if (StringUtils.isNotEmpty(translation))
		{
			// восстанавливаем отступы исходной строки
			translation = formatTranslationBySource(literal, sourceString, translation);

			String[] lines = translation.replace("\r", "").split("\n", -1); //$NON-NLS-1$ //$NON-NLS-2$
			return Lists.newArrayList(lines);
		}

		return Collections.emptyList();
	}

	/**
	 * Вставляет пробелы в начале строки на основании исходной строки.
	 * 
	 * @param literal
	 *        - строковый литерал для поиска связанных объектов модели
	 * @param sourceString
	 *        - исходная строка
	 * @param translation
	 *        - текущий перевод
	 * @return новую строку с отступами исходной
	 */
	private String formatTranslationBySource(StringLiteral literal, String sourceString, String translation)
	{
		// The translation is put in place of the trimmed source in two cases. First, when trimming
		// removed whole lines, so that both the translation and the trimmed source have fewer
		// lines than the literal. Second, when the source has surrounding whitespace and the
		// translation has none. Example: source "  ГДЕ А" with a trailing line break and
		// translation "WHERE A" give "  WHERE A" with the line break.
		var sourceTrimed = sourceString.trim();

		// всегда восстанавливаем отступ если этот отступ от исходной строки
		if ((translation.split("\n", -1).length < literal.getLines().size() //$NON-NLS-1$
			&& sourceTrimed.split("\n", -1).length < literal.getLines().size()) //$NON-NLS-1$
			|| (sourceString.length() != sourceTrimed.length() && translation.trim().length() == translation.length()))
		{
			translation = sourceString.replace(sourceTrimed, translation);
		}

		return translation;
	}

	/**
	 * Возвращает текущий вариант скрипта для проекта.
	 * 
	 * @param translationProvider
	 *        - провайдер перевода проекта
	 * @return текущий вариат скрипта для проекта
	 */
	private ScriptVariant getScriptVariant(IProjectTranslationProvider translationProvider)
	{
		return translationProvider.getProject().getScriptVariant();
	}

	/**
	 * Включен ли перевод на основной язык для проекта.
	 * 
	 * @param translationProvider
	 *        - провайдер перевода проекта
	 * @return истина - перевод на основной язык включен, ложь - выключен
	 */
	private boolean isChangeDefaultLanguage(IProjectTranslationProvider translationProvider)
	{
		return translationProvider.getProject().isChangeDefaultLanguage();
	}

	/**
	 * Включено ли изменение ключевых слов для проекта.
	 * 
	 * @param translationProvider
	 *        - провайдер перевода проекта
	 * @return истина - изинение ключевых слов включено, ложь - выключено
	 */
	private boolean isChangeScriptVariant(IProjectTranslationProvider translationProvider)
	{
		return translationProvider.getProject().isChangeScriptVariant();
	}
}
