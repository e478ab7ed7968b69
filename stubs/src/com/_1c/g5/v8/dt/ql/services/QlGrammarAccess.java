package com._1c.g5.v8.dt.ql.services;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.Alternatives;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.XtextFactory;

/**
 * Stand-in for the host IDE: the query language grammar's rules that list its keywords, the kinds
 * of its tables and its functions; each rule's alternatives are pairs, alternatives of an English
 * keyword and its Russian one.
 */
@Singleton
public class QlGrammarAccess
{
    /**
     * The three rules are built in code from these word lists, unlike an Xtext-generated grammar
     * access, whose rules come from the language's loaded grammar.
     */
    private static final String KEYWORDS = "SELECT ВЫБРАТЬ ALLOWED РАЗРЕШЕННЫЕ DISTINCT РАЗЛИЧНЫЕ TOP ПЕРВЫЕ AS КАК " //$NON-NLS-1$
        + "FROM ИЗ WHERE ГДЕ AND И OR ИЛИ NOT НЕ IN В HIERARCHY ИЕРАРХИИ LIKE ПОДОБНО ESCAPE СПЕЦСИМВОЛ " //$NON-NLS-1$
        + "BETWEEN МЕЖДУ IS ЕСТЬ NULL NULL CASE ВЫБОР WHEN КОГДА THEN ТОГДА ELSE ИНАЧЕ END КОНЕЦ " //$NON-NLS-1$
        + "UNION ОБЪЕДИНИТЬ ALL ВСЕ ORDER УПОРЯДОЧИТЬ BY ПО GROUP СГРУППИРОВАТЬ HAVING ИМЕЮЩИЕ ASC ВОЗР " //$NON-NLS-1$
        + "DESC УБЫВ INTO ПОМЕСТИТЬ DROP УНИЧТОЖИТЬ LEFT ЛЕВОЕ RIGHT ПРАВОЕ INNER ВНУТРЕННЕЕ FULL ПОЛНОЕ " //$NON-NLS-1$
        + "OUTER ВНЕШНЕЕ JOIN СОЕДИНЕНИЕ ON ПО TOTALS ИТОГИ OVERALL ОБЩИЕ TRUE ИСТИНА FALSE ЛОЖЬ " //$NON-NLS-1$
        + "UNDEFINED НЕОПРЕДЕЛЕНО VALUE ЗНАЧЕНИЕ TYPE ТИП REFS ССЫЛКА CAST ВЫРАЗИТЬ FOR ДЛЯ UPDATE ИЗМЕНЕНИЯ " //$NON-NLS-1$
        + "INDEX ИНДЕКСИРОВАТЬ AUTOORDER АВТОУПОРЯДОЧИВАНИЕ"; //$NON-NLS-1$

    private static final String TABLE_KINDS = "Catalog Справочник Document Документ Enum Перечисление " //$NON-NLS-1$
        + "InformationRegister РегистрСведений AccumulationRegister РегистрНакопления " //$NON-NLS-1$
        + "AccountingRegister РегистрБухгалтерии CalculationRegister РегистрРасчета " //$NON-NLS-1$
        + "ChartOfCharacteristicTypes ПланВидовХарактеристик ChartOfAccounts ПланСчетов " //$NON-NLS-1$
        + "ChartOfCalculationTypes ПланВидовРасчета ExchangePlan ПланОбмена BusinessProcess БизнесПроцесс " //$NON-NLS-1$
        + "Task Задача DocumentJournal ЖурналДокументов Constant Константа"; //$NON-NLS-1$

    private static final String FUNCTIONS = "SUBSTRING ПОДСТРОКА ISNULL ЕСТЬNULL PRESENTATION ПРЕДСТАВЛЕНИЕ " //$NON-NLS-1$
        + "REFPRESENTATION ПРЕДСТАВЛЕНИЕССЫЛКИ VALUETYPE ТИПЗНАЧЕНИЯ DATETIME ДАТАВРЕМЯ YEAR ГОД QUARTER КВАРТАЛ " //$NON-NLS-1$
        + "MONTH МЕСЯЦ DAYOFYEAR ДЕНЬГОДА DAY ДЕНЬ WEEK НЕДЕЛЯ WEEKDAY ДЕНЬНЕДЕЛИ HOUR ЧАС MINUTE МИНУТА " //$NON-NLS-1$
        + "SECOND СЕКУНДА BEGINOFPERIOD НАЧАЛОПЕРИОДА ENDOFPERIOD КОНЕЦПЕРИОДА DATEADD ДОБАВИТЬКДАТЕ " //$NON-NLS-1$
        + "DATEDIFF РАЗНОСТЬДАТ SUM СУММА AVG СРЕДНЕЕ MIN МИНИМУМ MAX МАКСИМУМ COUNT КОЛИЧЕСТВО UPPER ВРЕГ " //$NON-NLS-1$
        + "LOWER НРЕГ STRINGLENGTH ДЛИНАСТРОКИ TRIMALL СОКРЛП"; //$NON-NLS-1$

    private final ParserRule keywords = rule("Keywords", KEYWORDS); //$NON-NLS-1$

    private final ParserRule tableKinds = rule("TableKinds", TABLE_KINDS); //$NON-NLS-1$

    private final ParserRule functions = rule("Functions", FUNCTIONS); //$NON-NLS-1$

    public ParserRule getKeywordsRule()
    {
        return keywords;
    }

    public ParserRule getTableKindsRule()
    {
        return tableKinds;
    }

    public ParserRule getFunctionsRule()
    {
        return functions;
    }

    /** @return the keywords of the rule spelled as the text, in any case */
    public static List<Keyword> find(ParserRule rule, String text)
    {
        List<Keyword> found = new ArrayList<>();
        for (Object pair : rule.getAlternatives().eContents())
        {
            for (Object keyword : ((Alternatives)pair).getElements())
            {
                if (((Keyword)keyword).getValue().equalsIgnoreCase(text))
                    found.add((Keyword)keyword);
            }
        }
        return found;
    }

    /** @return the keyword's pair in the script variant */
    public static String translate(Keyword keyword, boolean russian)
    {
        return ((Keyword)((Alternatives)keyword.eContainer()).getElements().get(russian ? 1 : 0)).getValue();
    }

    private static ParserRule rule(String name, String keywords)
    {
        ParserRule rule = XtextFactory.eINSTANCE.createParserRule();
        rule.setName(name);
        Alternatives pairs = XtextFactory.eINSTANCE.createAlternatives();
        String[] words = keywords.split(" "); //$NON-NLS-1$
        for (int i = 0; i < words.length; i += 2)
        {
            Alternatives pair = XtextFactory.eINSTANCE.createAlternatives();
            for (String value : new String[] { words[i], words[i + 1] })
            {
                Keyword keyword = XtextFactory.eINSTANCE.createKeyword();
                keyword.setValue(value);
                pair.getElements().add(keyword);
            }
            pairs.getElements().add(pair);
        }
        rule.setAlternatives(pairs);
        return rule;
    }

}
