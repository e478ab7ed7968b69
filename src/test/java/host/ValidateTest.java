/*
 * Checks the report of the host's validate job and the output of its suggest job. The validate
 * helper builds a Russian test project from one module and an English dictionary, then runs
 * Host.validate for "en" and returns the printed text. In that text each dictionary key is
 * followed by one line for each validator that checked it.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Jobs {@code validate} and {@code suggest}: the plug-in's validators of the translations a user
 * gives, and its suggestions from the platform's names.
 */
public class ValidateTest
{
    /**
     * Dictionary keys escape spaces, colons and line breaks with backslashes, while the report
     * prints them unescaped.
     */
    private static String validate(String name, String module, String dictionary) throws Exception
    {
        return TestProjects.print(out -> Host.validate(
            TestProjects.russian(name, module, "translations/en.dict", dictionary), "en", out));
    }

    @Test
    public void translationsOfAModule() throws Exception
    {
        // The string literal spans two source lines joined by "|", so the value "One" has one line
        // too few, and "Price" lacks the "%1" of its NStr.
        String output = validate("validate", "Процедура Показать()\n\tЗаголовок = \"Первая строка\n\t|вторая строка\";\n"
            + "\tСообщение = НСтр(\"ru = 'Цена: %1'\");\n\tИтог = 1;\nКонецПроцедуры\n",
            "Module.bsl/Method/Показать=If\nModule.bsl/Method/Показать/Var/Заголовок/String/Первая\\ строка\\nвторая\\ строка=One\n"
                + "Module.bsl/Method/Показать/Var/Сообщение/NStr/Цена\\:\\ %1=Price\nModule.bsl/Method/Показать/Var/Итог=Total\n"
                + "Module.bsl/Method/Показать/Var/Заголовок=\n");
        // A validator that finds nothing prints "OK", and an empty value also passes.
        assertEquals("Module.bsl/Method/Показать = If\n  BslKeywordNameValidator: Value If equals a BSL keyword\n"
            + "Module.bsl/Method/Показать/Var/Заголовок/String/Первая строка\\nвторая строка = One\n"
            + "  StringLiteralLinesValidator: String literal has 1 lines instead of 2 in the source\n"
            + "  StringLiteralParamValidator: OK\nModule.bsl/Method/Показать/Var/Сообщение/NStr/Цена: %1 = Price\n"
            + "  StringLiteralParamValidator: NStr has no replace params: %1\nModule.bsl/Method/Показать/Var/Заголовок = \n"
            + "  BslKeywordNameValidator: OK\nModule.bsl/Method/Показать/Var/Итог = Total\n  BslKeywordNameValidator: OK\n",
            output);
    }

    @Test
    public void keywordsInAnyCaseBuiltInFunctionsOfMethods() throws Exception
    {
        // "КОНЕЦЕСЛИ" is flagged although it is upper case, and "strlen" on a variable passes
        // while "StrLen" on the method is flagged as a built-in function.
        String output = validate("keywords", "Процедура Длина()\n\tА = 1;\n\tБ = 2;\nКонецПроцедуры\n",
            "Module.bsl/Method/Длина=StrLen\nModule.bsl/Method/Длина/Var/А=strlen\nModule.bsl/Method/Длина/Var/Б=КОНЕЦЕСЛИ\n");
        assertEquals("Module.bsl/Method/Длина = StrLen\n  BslKeywordNameValidator: Value StrLen equals a BSL built-in function\n"
            + "Module.bsl/Method/Длина/Var/А = strlen\n  BslKeywordNameValidator: OK\n"
            + "Module.bsl/Method/Длина/Var/Б = КОНЕЦЕСЛИ\n  BslKeywordNameValidator: Value КОНЕЦЕСЛИ equals a BSL keyword\n",
            output);
    }

    @Test
    public void suggestionsFromThePlatformsNames() throws Exception
    {
        // Builds a project with an empty module before the suggest calls.
        TestProjects.russian("suggest", "");
        assertEquals("Строка: String, Row\nСсылка: Ref\n",
            TestProjects.print(out -> Host.suggest("ru", "en", List.of("Строка", "Ссылка"), out)));
        assertEquals("Write: Записать, Запись\n",
            TestProjects.print(out -> Host.suggest("en", "ru", List.of("Write"), out)));
        // With "de" as the target, "Write" gets no names, so nothing follows the colon.
        assertEquals("Write: \n", TestProjects.print(out -> Host.suggest("en", "de", List.of("Write"), out)));
    }
}
