package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.QueryTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Дабавление типа {@code Query-part}
 */
public class QueryPartTypeComputer extends QueryTypeComputer
{
	/**
	 * Строковый шаблон для проверки начала ключевого слова
	 */
	private static final String KEYWORD_PATTERN_START = "(?:^|[\\s\\W]+)("; // $codepro.audit.disable

	/**
	 * Строковый шаблон для проверки окончания ключевого слова
	 */
	private static final String KEYWORD_PATTERN_END = ")(?:$|[\\s\\W]+)"; // $codepro.audit.disable

	/**
	 * Регулярное выражение с ключевыми словами на русском здыке
	 */
	private static final Pattern PATTERN_KEYWORD_RU = Pattern.compile(KEYWORD_PATTERN_START + String.join("|", //$NON-NLS-1$
		"АВТОУПОРЯДОЧИВАНИЕ", //$NON-NLS-1$
		"АВТОНОМЕРЗАПИСИ", //$NON-NLS-1$
		"БУЛЕВО", //$NON-NLS-1$
		"ВНЕШНЕЕ", //$NON-NLS-1$
		"ВНУТРЕННЕЕ", //$NON-NLS-1$
		"ВОЗР", //$NON-NLS-1$
		"ВСЕ", //$NON-NLS-1$
		"ВЫБОР", //$NON-NLS-1$
		"ВЫБРАТЬ", //$NON-NLS-1$
		"ВЫРАЗИТЬ", //$NON-NLS-1$
		"ГДЕ", //$NON-NLS-1$
		"ГОД", //$NON-NLS-1$
		"ГРУППИРУЮЩИМ", //$NON-NLS-1$
		"ДАТА", //$NON-NLS-1$
		"ДАТАВРЕМЯ", //$NON-NLS-1$
		"ДЕКАДА", //$NON-NLS-1$
		"ДЕНЬ", //$NON-NLS-1$
		"ДЕНЬГОДА", //$NON-NLS-1$
		"ДЕНЬНЕДЕЛИ", //$NON-NLS-1$
		"ДЛЯИЗМЕНЕНИЯ", //$NON-NLS-1$
		"ДОБАВИТЬКДАТЕ", //$NON-NLS-1$
		"ЕСТЬ", //$NON-NLS-1$
		"ЕСТЬNULL", //$NON-NLS-1$
		"ЗНАЧЕНИЕ", //$NON-NLS-1$
		"ИЕРАРХИИ", //$NON-NLS-1$
		"ИЕРАРХИЯ", //$NON-NLS-1$
		"ИЗ", //$NON-NLS-1$
		"ИЛИ", //$NON-NLS-1$
		"ИМЕЮЩИЕ", //$NON-NLS-1$
		"ИНАЧЕ", //$NON-NLS-1$
		"ИНДЕКСИРОВАТЬ ПО", //$NON-NLS-1$
		"ИСТИНА", //$NON-NLS-1$
		"ИТОГИ", //$NON-NLS-1$
		"ПО", //$NON-NLS-1$
		"КАК", //$NON-NLS-1$
		"КВАРТАЛ", //$NON-NLS-1$
		"КОГДА", //$NON-NLS-1$
		"КОЛИЧЕСТВО", //$NON-NLS-1$
		"КОНЕЦПЕРИОДА", //$NON-NLS-1$
		"КОНЕЦ", //$NON-NLS-1$
		"ЛЕВОЕ", //$NON-NLS-1$
		"ЛОЖЬ", //$NON-NLS-1$
		"МАКСИМУМ", //$NON-NLS-1$
		"МЕЖДУ", //$NON-NLS-1$
		"МЕСЯЦ", //$NON-NLS-1$
		"МИНИМУМ", //$NON-NLS-1$
		"МИНУТА", //$NON-NLS-1$
		"НАБОРАМ", //$NON-NLS-1$
		"НАЧАЛОПЕРИОДА", //$NON-NLS-1$
		"НЕ", //$NON-NLS-1$
		"НЕДЕЛЯ", //$NON-NLS-1$
		"НЕОПРЕДЕЛЕНО", //$NON-NLS-1$
		"ОБЩИЕ", //$NON-NLS-1$
		"ОБЪЕДИНИТЬ", //$NON-NLS-1$
		"ПЕРВЫЕ", //$NON-NLS-1$
		"ПЕРИОДАМИ", //$NON-NLS-1$
		"ПОДОБНО", //$NON-NLS-1$
		"ПОДСТРОКА", //$NON-NLS-1$
		"ПОЛНОЕ", //$NON-NLS-1$
		"ПОЛУГОДИЕ", //$NON-NLS-1$
		"ПОМЕСТИТЬ", //$NON-NLS-1$
		"ПРАВОЕ", //$NON-NLS-1$
		"ПРЕДСТАВЛЕНИЕ", //$NON-NLS-1$
		"ПРЕДСТАВЛЕНИЕССЫЛКИ", //$NON-NLS-1$
		"ПУСТАЯТАБЛИЦА", //$NON-NLS-1$
		"РАЗЛИЧНЫЕ", //$NON-NLS-1$
		"РАЗНОСТЬДАТ", //$NON-NLS-1$
		"РАЗРЕШЕННЫЕ", //$NON-NLS-1$
		"СГРУППИРОВАТЬ ПО", //$NON-NLS-1$
		"СГРУППИРОВАНОПО", //$NON-NLS-1$
		"СЕКУНДА", //$NON-NLS-1$
		"СОЕДИНЕНИЕ", //$NON-NLS-1$
		"СПЕЦСИМВОЛ", //$NON-NLS-1$
		"СРЕДНЕЕ", //$NON-NLS-1$
		"ССЫЛКА", //$NON-NLS-1$
		"СТРОКА", //$NON-NLS-1$
		"СУММА", //$NON-NLS-1$
		"ТОГДА", //$NON-NLS-1$
		"ТИП", //$NON-NLS-1$
		"ТИПЗНАЧЕНИЯ", //$NON-NLS-1$
		"ТОЛЬКО", //$NON-NLS-1$
		"УБЫВ", //$NON-NLS-1$
		"УПОРЯДОЧИТЬ ПО", //$NON-NLS-1$
		"ЧАС", //$NON-NLS-1$
		"ЧИСЛО", //$NON-NLS-1$
		"УНИЧТОЖИТЬ" //$NON-NLS-1$
	) + KEYWORD_PATTERN_END, Pattern.UNICODE_CASE | Pattern.UNICODE_CHARACTER_CLASS);

	/**
	 * Регулярное выражение с ключевыми словами на русском здыке (составные конструкции)
	 */
	private static final Pattern PATTERN_KEYWORD_RU2 = Pattern.compile(String.join("|", //$NON-NLS-1$
		"(^|\\s+)В\\s*\\(", //$NON-NLS-1$
		"(^|\\s+)И\\s+", //$NON-NLS-1$
		"И\\s+Не\\s+" //$NON-NLS-1$
	), Pattern.UNICODE_CASE);

	/**
	 * Регулярное выражение с ключевыми словами на универсальном языке
	 */
	private static final Pattern PATTERN_UNIVERSAL = Pattern.compile(" = &");

	/**
	 * Регулярное выражение с ключевыми словами на английском здыке
	 */
	private static final Pattern PATTERN_KEYWORD_EN = Pattern.compile(KEYWORD_PATTERN_START + String.join("|", //$NON-NLS-1$
		"AUTOORDER", //$NON-NLS-1$
		"RECORDAUTONUMBER", //$NON-NLS-1$
		"BOOLEAN", //$NON-NLS-1$
		"IN", //$NON-NLS-1$
		"OUTER", //$NON-NLS-1$
		"INNER", //$NON-NLS-1$
		"ASC", //$NON-NLS-1$
		"ALL", //$NON-NLS-1$
		"CASE", //$NON-NLS-1$
		"SELECT", //$NON-NLS-1$
		"CAST", //$NON-NLS-1$
		"WHERE", //$NON-NLS-1$
		"YEAR", //$NON-NLS-1$
		"GROUPING", //$NON-NLS-1$
		"DATE", //$NON-NLS-1$
		"DATETIME", //$NON-NLS-1$
		"TENDAYS", //$NON-NLS-1$
		"DAY", //$NON-NLS-1$
		"DAYOFYEAR", //$NON-NLS-1$
		"WEEKDAY", //$NON-NLS-1$
		"FOR UPDATE", //$NON-NLS-1$
		"DATEADD", //$NON-NLS-1$
		"IS", //$NON-NLS-1$
		"ISNULL", //$NON-NLS-1$
		"VALUE", //$NON-NLS-1$
		"AND", //$NON-NLS-1$
		"HIERARCHY", //$NON-NLS-1$
		"FROM", //$NON-NLS-1$
		"OR", //$NON-NLS-1$
		"HAVING", //$NON-NLS-1$
		"ELSE", //$NON-NLS-1$
		"INDEX BY", //$NON-NLS-1$
		"TRUE", //$NON-NLS-1$
		"TOTALS", //$NON-NLS-1$
		"BY", //$NON-NLS-1$
		"AS", //$NON-NLS-1$
		"QUARTER", //$NON-NLS-1$
		"WHEN", //$NON-NLS-1$
		"COUNT", //$NON-NLS-1$
		"ENDOFPERIOD", //$NON-NLS-1$
		"END", //$NON-NLS-1$
		"LEFT", //$NON-NLS-1$
		"FALSE", //$NON-NLS-1$
		"MAX", //$NON-NLS-1$
		"BETWEEN", //$NON-NLS-1$
		"MONTH", //$NON-NLS-1$
		"MIN", //$NON-NLS-1$
		"MINUTE", //$NON-NLS-1$
		"SETS", //$NON-NLS-1$
		"BEGINOFPERIOD", //$NON-NLS-1$
		"NOT", //$NON-NLS-1$
		"WEEK", //$NON-NLS-1$
		"UNDEFINED", //$NON-NLS-1$
		"OVERALL", //$NON-NLS-1$
		"UNION", //$NON-NLS-1$
		"TOP", //$NON-NLS-1$
		"PERIODS", //$NON-NLS-1$
		"LIKE", //$NON-NLS-1$
		"SUBSTRING", //$NON-NLS-1$
		"FULL", //$NON-NLS-1$
		"HALFYEAR", //$NON-NLS-1$
		"INTO", //$NON-NLS-1$
		"RIGHT", //$NON-NLS-1$
		"PRESENTATION", //$NON-NLS-1$
		"REFPRESENTATION", //$NON-NLS-1$
		"EMPTYTABLE", //$NON-NLS-1$
		"DISTINCT", //$NON-NLS-1$
		"DATEDIFF", //$NON-NLS-1$
		"ALLOWED", //$NON-NLS-1$
		"GROUP BY", //$NON-NLS-1$
		"GROUPEDBY", //$NON-NLS-1$
		"SECOND", //$NON-NLS-1$
		"JOIN", //$NON-NLS-1$
		"ON", //$NON-NLS-1$
		"ESCAPE", //$NON-NLS-1$
		"AVG", //$NON-NLS-1$
		"REFS", //$NON-NLS-1$
		"STRING", //$NON-NLS-1$
		"SUM", //$NON-NLS-1$
		"THEN", //$NON-NLS-1$
		"TYPE", //$NON-NLS-1$
		"VALUETYPE", //$NON-NLS-1$
		"ONLY", //$NON-NLS-1$
		"DESC", //$NON-NLS-1$
		"ORDER BY", //$NON-NLS-1$
		"HOUR", //$NON-NLS-1$
		"NUMBER", //$NON-NLS-1$
		"DROP" //$NON-NLS-1$
	) + KEYWORD_PATTERN_END, Pattern.UNICODE_CASE | Pattern.UNICODE_CHARACTER_CLASS);

	@Inject // $codepro.audit.disable
	private IV8ProjectManager projectManager;

	@Override
	public int order()
	{
		return 12000;
	}

	@Override
	public @NonNull String getSupportedType()
	{
		// Must stay equal to the type name that QueryPartContentProcessor checks in isSupport.
		return "Query-part";
	}

	@Override
	public @NonNull IStatus validate(@NonNull StringLiteral literal, @NonNull List<String> content,
		@NonNull CancelIndicator monitor)
	{
		// TODO реализовать валидацию Query-part

		if (monitor.isCanceled())
		{
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	@Override
	public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
		Collection<LiteralType> contextTypes)
	{
		IV8Project project = projectManager.getProject(literal);
		if (project == null)
		{
			// Without a project the script variant is unknown, so the literal is not treated as a
			// query part.
			return false;
		}

		boolean isRu = project.getScriptVariant().equals(ScriptVariant.RUSSIAN);
		// Only the keyword list of the project's script variant is tried. Neither list is compiled
		// with CASE_INSENSITIVE, so UNICODE_CASE alone changes nothing and only upper-case
		// keywords match. Multi-word entries need exactly one space.
		Pattern keywordPattern = isRu ? PATTERN_KEYWORD_RU : PATTERN_KEYWORD_EN;

		// Lines are checked in order and the first decisive line settles the result: a full query
		// start gives false, any keyword match gives true.
		for (String line : content)
		{
			// Leading whitespace is dropped so that indented comments and query starts are
			// recognised.
			line = line.stripLeading();

			if (line.isBlank() || line.startsWith("//")) //$NON-NLS-1$
			{
				// пропускаем пустые строки и комментарии
				continue;
			}

			// Both spellings are checked whatever the script variant, and case-sensitively.
			if (line.startsWith("ВЫБРАТЬ") || line.startsWith("SELECT")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// это полный запрос, а не его часть
				return false;
			}

			// A parameter comparison such as Ref = &Param marks a query part in either variant.
			// The short Russian forms В(, И and И Не are tried only for Russian projects.
			if (PATTERN_UNIVERSAL.matcher(line).find() || //
				isRu && PATTERN_KEYWORD_RU2.matcher(line).find()) //
			{
				return true;
			}

			// A keyword counts only between a line boundary or a run of non-word characters on
			// each side, as set by KEYWORD_PATTERN_START and KEYWORD_PATTERN_END.
			Matcher matcher = keywordPattern.matcher(line);

			if (matcher.find())
			{
				return true;
			}
		}

		// Also the result for empty content and for content made only of blank and comment lines.
		return false;
	}
}
