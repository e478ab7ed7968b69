/*
 * Runs named checks through Host.check on small projects built by TestProjects and compares the
 * printed findings, one per line as file:line, check id and message, against exact text. Most
 * tests share one Russian module and a dictionary of translations into en. A check id may carry
 * parameters after a colon as key=value pairs. Since the whole output is compared as one string,
 * the order of lines matters.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Job {@code check}: the plug-in's translation checks on a module, as the check framework runs
 * them.
 */
public class CheckTest
{
    private static final String MODULE = "#Область Основная\nПроцедура Показать() Экспорт\n\tИтог = 1;\n"
        + "\tТекст = \"Первая строка\n\t|вторая строка\";\n\tСообщение = НСтр(\"ru = 'Цена: %1'\");\n"
        + "\tСтруктура = Новый Структура(\"Цена, Стоимость\");\n\tСтруктура.Цена = 2;\n\tВсего = Объект.Количество();\n"
        + "\tЗапрос = Новый Запрос;\n\tЗапрос.Текст = \"ОБЪЕДИНИТЬ ВСЕ\";\nКонецПроцедуры\n#КонецОбласти\n";

    /**
     * Keys are paths from the module file through region, method and variable down to a literal;
     * spaces, colons and newlines in the text are escaped with backslashes. Показать becomes If
     * and both structure keys become Price, which the expectations rely on.
     */
    private static final String DICTIONARY = "Module.bsl/Region/Основная=Main\nModule.bsl/Method/Показать=If\n"
        + "Module.bsl/Method/Показать/Var/Сообщение/NStr/Цена\\:\\ %1=Price\n"
        + "Module.bsl/Method/Показать/Var/Структура/String/Цена/Key=Price\n"
        + "Module.bsl/Method/Показать/Var/Структура/String/Стоимость/Key=Price\n"
        + "Module.bsl/Method/Показать/Var/Текст/String/Первая\\ строка\\nвторая\\ строка=First line\n"
        + "Module.bsl/Method/Показать/Var/Текст/String/Word/Первая/Key=First\n"
        + "Module.bsl/Method/Показать/Var/Текст/String/Word/вторая/Key=Second\n"
        + "Module.bsl/Method/Показать/Var/Текст/String/Word/строка/Key=line\n";

    private static String check(String name, String... checks) throws Exception
    {
        // The common dictionary holds only Количество=Quantity.
        return TestProjects.print(out -> Host.check(TestProjects.russian(name, MODULE, "translations/en.dict", DICTIONARY,
            "translations/en.common.dict", "Количество=Quantity\n"), List.of(checks), out));
    }

    @Test
    public void namesOfMethodsRegionsAndVariables() throws Exception
    {
        // Four variables are reported as untranslated, and the method's translation If is flagged
        // as not allowed; the region's translation Main brings no finding. Findings come grouped
        // by check in the order listed.
        assertEquals("Module.bsl:3 variable-translation No translation for Итог in Method/Показать/Var/Итог into en\n"
            + "Module.bsl:4 variable-translation No translation for Текст in Method/Показать/Var/Текст into en\n"
            + "Module.bsl:6 variable-translation No translation for Сообщение in Method/Показать/Var/Сообщение into en\n"
            + "Module.bsl:9 variable-translation No translation for Всего in Method/Показать/Var/Всего into en\n"
            + "Module.bsl:2 module-not-allowed-translation Method has the not allowed translation If into en: it equals a BSL keyword\n",
            check("names", "method-translation", "region-translation", "variable-translation",
                "module-not-allowed-translation"));
        assertEquals("Module.bsl:3 module-not-allowed-translation Variable has the not allowed translation Total into ru: it equals the platform property Total\n",
            TestProjects.print(out -> Host.check(TestProjects.create("sameNames", "configuration.properties",
                "defaultLanguage=en\nlanguages=en,ru\nscriptVariant=ENGLISH\n", "Module.bsl", "Procedure Test()\n\tURL = 1;\n\tLink = URL;\n\tTotal = 2;\nEndProcedure\n",
                "translations/ru.dict", "Module.bsl/Method/Test/Var/URL=URL\nModule.bsl/Method/Test/Var/Link=Total\n"),
                List.of("module-not-allowed-translation"), out)));
    }

    @Test
    public void stringLiteralsAndFeatureAccesses() throws Exception
    {
        assertEquals("Module.bsl:4 string-literal-translation Translation into en has 1 lines instead of 2 for the multi-line string literal\n"
            + "Module.bsl:6 nstr-translation NStr translation into en doesn't contain the parameters %1\n"
            + "Module.bsl:6 nstr-translation No translation for %1 in Method/Показать/Var/Сообщение/NStr/%1/Param into en\n"
            + "Module.bsl:6 nstr-param-translation Replace parameter 1 in NStr has no translation into en\n"
            + "Module.bsl:7 string-literal-keys-translation-duplicate Key Стоимость has the duplicated translation Price into en\n"
            + "Module.bsl:8 dynamic-feature-access-translation No translation for Цена in Method/Показать/Unknown/Структура/Цена into en\n"
            + "Module.bsl:11 string-literal-types String literal has incompatible types: QL-Union-all, QL-Union, Query-part\n",
            check("literals", "string-literal-translation", "nstr-translation", "nstr-param-translation",
                "string-literal-keys-translation-duplicate", "table-column-translation-duplicate",
                "dynamic-feature-access-translation", "string-literal-types"));
    }

    @Test
    public void ambiguousTranslations() throws Exception
    {
        // Количество is reported with two candidates, Count and Quantity, by both checks, the
        // pruned one here given a dictionary parameter with that same pair.
        assertEquals("Module.bsl:9 dynamic-feature-access-translation-ambiguity Feature Количество has ambiguous translations [Count, Quantity]\n"
            + "Module.bsl:9 pruned-dynamic-feature-access-translation-ambiguity Feature Количество has ambiguous translations [Count, Quantity]\n",
            check("ambiguity", "string-literal-translation-ambiguity", "dynamic-feature-access-translation-ambiguity",
                "pruned-dynamic-feature-access-translation-ambiguity:dictionary=Количество=Quantity"));
        assertEquals("Module.bsl:9 dynamic-feature-access-translation-ambiguity Feature Количество has ambiguous translations [Count, Quantity]\n",
            check("skipTypes", "dynamic-feature-access-translation-ambiguity:typesToSkipProperties=Structure\\,Array\\,Structure"));
        // In an English project the structure key Type has two Russian candidates, Вид and Тип.
        assertEquals("Module.bsl:2 string-literal-translation-ambiguity String literal Type has ambiguous translations [Вид, Тип]\n",
            TestProjects.print(out -> Host.check(TestProjects.create("english", "configuration.properties",
                "defaultLanguage=en\nlanguages=en,ru\nscriptVariant=ENGLISH\n", "Module.bsl",
                "Procedure Test()\n\tKeys = New Structure(\"Type\");\nEndProcedure\n"), List.of("string-literal-translation-ambiguity"), out)));
    }

    @Test
    public void parametersOfChecks() throws Exception
    {
        assertEquals("", check("parameters", "string-literal-translation:checkLinesCount=false",
            "dynamic-feature-access-translation:excludeFeatureNamePattern=Це.*",
            "pruned-dynamic-feature-access-translation-ambiguity"));
    }

    /**
     * Style module: a documented function returning Структура without its properties, an NStr with
     * a CamelCase word, a query with %1, one with a stray comma before ИЗ, and an export function
     * Один with no comment.
     */
    private static final String STYLE = "// Возвращает данные.\n//\n// Возвращаемое значение:\n//  Структура - данные.\n//\n"
        + "Функция Данные() Экспорт\n\tСообщить(НСтр(\"ru = 'Открыть КарточкуТовара'\"));\n"
        + "\tЗапрос = Новый Запрос(\"ВЫБРАТЬ Т.Ссылка ИЗ Справочник.Товары КАК Т ГДЕ Т.Код = %1\n\t|УПОРЯДОЧИТЬ ПО Т.Код\");\n"
        + "\tЗапрос2 = Новый Запрос(\"ВЫБРАТЬ Т.Ссылка, ИЗ Справочник.Товары КАК Т\");\n"
        + "\tВозврат Новый Структура(\"Ключ\", 1);\nКонецФункции\n\nФункция Один() Экспорт\n\tВозврат 1;\nКонецФункции\n";

    @Test
    public void codeStyle() throws Exception
    {
        assertEquals("Module.bsl:7 module-nstr-camelcase NStr literal has CamelCase words: КарточкуТовара\n"
            + "Module.bsl:8 module-query-replace-param Query string literal cannot contain replace params: 1\n"
            + "Module.bsl:10 module-query-syntax Query in string literal: Field expected\n"
            + "Module.bsl:6 function-return-types Export function Данные must provide the properties of the complex type Структура in its documentation comment\n"
            + "Module.bsl:14 function-return-types Export function Один must have return types in its documentation comment\n",
            TestProjects.print(out -> Host.check(TestProjects.russian("style", STYLE), List.of("module-nstr-camelcase",
                "module-query-replace-param", "module-query-syntax", "function-return-types"), out)));
        // The parameters exclude КарточкуТовара by pattern, skip parameter 1 and, with an empty
        // typesNeedProperties, drop the Данные finding, so only Один remains.
        assertEquals("Module.bsl:14 function-return-types Export function Один must have return types in its documentation comment\n",
            TestProjects.print(out -> Host.check(TestProjects.russian("styleParameters", STYLE),
                List.of("module-nstr-camelcase:excludeWordPattern=Карточк.*", "module-query-replace-param:skipParameterNamePattern=1",
                    "function-return-types:typesNeedProperties="), out)));
    }
}
