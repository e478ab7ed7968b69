/*
 * Runs the translate job into another language and checks the printed files of the translated
 * project. That project's path is the source project's name with "_" and the language code
 * appended. Each file follows a "--- /path" header. Besides the modules, the job writes a
 * translations file for the source language that maps the new keys back to the original names. The
 * tests cover dictionary renames, the translator preferences that mask variables and clear
 * comments, language-only changes, doc-comment tags, names from other modules and the common
 * dictionary, the replacement log, modules that fail to parse, and markers left by other tools.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import org.junit.Test;

/**
 * Job {@code translate}: a project's modules in the translated project of another language, as the
 * loading program runs the plug-in's module synchronizer.
 */
public class TranslateTest
{
    /**
     * Builds the Russian project from the module and the extra path and text pairs, then returns
     * what Host.translate into en printed.
     */
    private static String translate(String name, String module, String... files) throws Exception
    {
        return TestProjects.print(out -> Host.translate(TestProjects.russian(name, module, files), "en", out));
    }

    @Test
    public void modulesInTheTranslatedProject() throws Exception
    {
        // The en.dict entries rename the region, the function, its parameter and variables, and
        // replace the three description texts. &НаСервере and the keywords have no entries and
        // still turn English.
        String output = translate("translate",
            "#Область Основное\n\n// Возвращает сумму.\n//\n// Параметры:\n//  Значение - Число - значение.\n//\n"
                + "// Возвращаемое значение:\n//  Число - сумма.\n//\n&НаСервере\nФункция Сумма(Значение) Экспорт\n"
                + "\tПерем Итог;\n\tИтог = 0;\n\tДля Индекс = 1 По Значение Цикл\n"
                + "\t\tЕсли Индекс > 1 И НЕ Итог = Неопределено Тогда\n\t\t\tИтог = Итог + Индекс;\n\t\tКонецЕсли;\n"
                + "\tКонецЦикла;\n\tВозврат Итог;\nКонецФункции\n\n#КонецОбласти\n",
            "translations/en.dict",
            "Module.bsl/Region/Основное=Main\nModule.bsl/Method/Сумма=Sum\nModule.bsl/Method/Сумма/Param/Значение=Value\n"
                + "Module.bsl/Method/Сумма/Var/Итог=Total\nModule.bsl/Method/Сумма/Var/Индекс=Index\n"
                + "Module.bsl/Method/Сумма/Description=Returns the sum.\n"
                + "Module.bsl/Method/Сумма/Param/Значение/Description=the value.\n"
                + "Module.bsl/Method/Сумма/Return/Description=the sum.\n");
        // The reverse ru.dict is keyed by the translated method and variable names, such as
        // Method/Sum/Var/Total, and maps them back. The region and the parameter keep their
        // Russian keys and values, even though the module now reads Main and Value.
        assertEquals("--- /translate_en/Module.bsl\n#Region Main\n\n// Returns the sum.\n//\n// Parameters:\n"
            + "//  Value - Number - the value.\n//\n// Returns:\n//  Number - the sum.\n//\n&AtServer\n"
            + "Function Sum(Value) Export\n\tVar Total;\n\tTotal = 0;\n\tFor Index = 1 To Value Do\n"
            + "\t\tIf Index > 1 And Not Total = Undefined Then\n\t\t\tTotal = Total + Index;\n\t\tEndIf;\n"
            + "\tEndDo;\n\tReturn Total;\nEndFunction\n\n#EndRegion\n--- /translate_en/translations/ru.dict\n"
            + "Module.bsl/Region/Основное=Основное\nModule.bsl/Method/Sum=Сумма\nModule.bsl/Method/Sum/Var/Total=Итог\n"
            + "Module.bsl/Method/Sum/Var/Index=Индекс\nModule.bsl/Method/Sum/Param/Значение=Значение\n", output);
    }

    @Test
    public void maskedVariablesKeywordsDuplicatesAndClearedComments() throws Exception
    {
        // The preferences turn on masking of implicit variables, clearing of code comments and
        // method descriptions, and the duplicate check at CHECK_ALL_PROPERTIES. The dictionary
        // maps Строка to the keyword If, and maps both Итог and Всего to Total.
        String output = translate("masks",
            "Процедура Тест()\n\tСчет = 1;\n\tЕсли Счет = 1 Тогда\n\t\tСтрока = \"а\";\n\tКонецЕсли;\n"
                + "\t// Комментарий в методе.\n\tИтог = 1;\n\t// Deprecated.\n\tВсего = 2;\nКонецПроцедуры\n\n"
                + "// Deprecated. Описание метода.\n//\n"
                + "// Параметры:\n//  Значение - Число - значение.\n//\n// Возвращаемое значение:\n//  Число - сумма.\n//\n"
                + "Функция Второй(Значение)\nКонецФункции\n",
            "translations/en.dict",
            "Module.bsl/Method/Тест=Test\nModule.bsl/Method/Тест/Var/Строка=If\nModule.bsl/Method/Тест/Var/Итог=Total\n"
                + "Module.bsl/Method/Тест/Var/Всего=Total\n",
            ".settings/com.e1c.langtool.v8.dt.bsl.prefs",
            "translatorProperties/maskImplicitVariables=true\ntranslatorProperties/clearCodeComments=true\n"
                + "translatorProperties/clearMethodDescriptions=true\n"
                + "translatorProperties/checkVariableDuplicatesResolveLevel=CHECK_ALL_PROPERTIES\n");
        // Счет has no entry and becomes Var_1. Строка's translation If becomes Var_If. The second
        // Total becomes Var_4_Total while the first stays Total. Cleared comments keep "// ", but
        // a comment beginning with Deprecated stays, and a description keeps only that word.
        // Description texts and the parameter name are blanked while the types remain.
        assertEquals("Procedure Test()\n\tVar_1 = 1;\n\tIf Var_1 = 1 Then\n\t\tVar_If = \"а\";\n\tEndIf;\n\t// \n"
            + "\tTotal = 1;\n\t// Deprecated.\n\tVar_4_Total = 2;\nEndProcedure\n\n// Deprecated.\n//\n// Parameters:\n"
            + "//   - Number - \n//\n"
            + "// Returns:\n//  Number - \n//\nFunction Второй(Значение)\nEndFunction\n",
            output.substring(output.indexOf('\n') + 1, output.indexOf("\n---") + 1));
    }

    @Test
    public void deprecatedDescriptionsAndLinksWhenOnlyTheLanguageOrTheScriptChanges() throws Exception
    {
        // The default language is English while the script is Russian. ru.dict supplies only the
        // Russian text of the method description.
        IProject project = TestProjects.create("deprecated", "configuration.properties",
            "defaultLanguage=en\nlanguages=en,ru\nscriptVariant=RUSSIAN\n", "Module.bsl",
            "// Устарела. Use New.\n//\n// Параметры:\n//  Вид - См. Справочник.Товары.Форма.ФормаЭлемента\n"
                + "Процедура Старый(Вид) Экспорт\nКонецПроцедуры\n",
            "src/Catalogs/Товары/Товары.mdo", "", "src/Catalogs/Товары/Forms/ФормаЭлемента/Form.form", "",
            "translations/ru.dict", "Module.bsl/Method/Старый/Description=Используйте Новый.\n");
        String ru = TestProjects.print(out -> Host.translate(project, "ru", out));
        String en = TestProjects.print(out -> Host.translate(project, "en", out));
        // Into ru, the Russian script stays and the dictionary text follows "Устарела.". Into en,
        // the keywords and the link's kind words switch, "Устарела." becomes "Deprecated.", and
        // the English text written in the module stays. The catalog and form names in the link
        // stay Russian, since no dictionary gives them.
        assertEquals("// Устарела. Используйте Новый.\n//\n// Параметры:\n"
            + "//  Вид - См. Справочник.Товары.Форма.ФормаЭлемента\n"
            + "Процедура Старый(Вид) Экспорт\nКонецПроцедуры\n// Deprecated. Use New.\n//\n// Parameters:\n"
            + "//  Вид - See Catalog.Товары.Form.ФормаЭлемента\nProcedure Старый(Вид) Export\nEndProcedure\n",
            ru.substring(ru.indexOf('\n') + 1, ru.indexOf("\n---") + 1)
                + en.substring(en.indexOf('\n') + 1, en.indexOf("\n---") + 1));
    }

    @Test
    public void tagsOfDocCommentsUnderTheKeysTheyAreCollectedWith() throws Exception
    {
        // enableTagsInDocComment makes the "@" tag name and its parameter features. They are keyed
        // under TagName and TagParam, and the dictionary gives each an English value.
        IProject project = TestProjects.russian("tags", "// Складывает.\n//\n// @skip-check method-too-long\nФункция Сумма() Экспорт\nКонецФункции\n",
            ".settings/com.e1c.langtool.v8.dt.bsl.prefs", "translatorProperties/enableTagsInDocComment=true\n",
            "translations/en.dict", "Module.bsl/Method/Сумма/TagName/skip-check/TagName=skip-x\n"
                + "Module.bsl/Method/Сумма/TagParam/method-too-long/TagParam=method-x\n");
        String collected = TestProjects.print(out -> Host.collect(project, out));
        // Both tags are collected with the kinds TagName and TagParam and carry their en
        // translations from the dictionary.
        assertTrue(collected, collected.contains("  Method/Сумма/TagName/skip-check/TagName [TagName] = skip-check | en: skip-x\n"
            + "  Method/Сумма/TagParam/method-too-long/TagParam [TagParam] = method-too-long | en: method-x\n"));
        String output = TestProjects.print(out -> Host.translate(project, "en", out));
        // The translated doc comment takes the dictionary values for the tag and its parameter.
        // The description line and the function name have no entries, so they stay Russian.
        assertTrue(output, output.startsWith("--- /tags_en/Module.bsl\n// Складывает.\n//\n// @skip-x method-x\nFunction Сумма() Export\n"));
    }

    @Test
    public void namesOfEventsObjectsCommonModulesLabelsAndQueryParameters() throws Exception
    {
        // Module.bsl calls a method of the common module Orders. The catalog's object module holds
        // an event handler with a standard attribute, and the common module holds a label and a
        // query parameter. Only the method and the label have en.dict entries; Город comes from
        // en.common.dict.
        String output = translate("names", "Процедура Выполнить()\n\tOrders.ПоказатьКлиентов(\"Москва\");\nКонецПроцедуры\n",
            "src/Catalogs/Клиенты/ObjectModule.bsl",
            "Процедура ПередЗаписью(Отказ)\n\tЕсли ПустаяСтрока(Наименование) Тогда\n\tКонецЕсли;\nКонецПроцедуры\n",
            "src/CommonModules/Orders/Module.bsl",
            "Процедура ПоказатьКлиентов(Город) Экспорт\n\t~Повтор:\n\tЗапрос = Новый Запрос(\"ВЫБРАТЬ 1 ГДЕ &Город\");\n"
                + "\tПерейти ~Повтор;\nКонецПроцедуры\n",
            "translations/en.dict", "src/CommonModules/Orders/Module.bsl/Method/ПоказатьКлиентов=ShowClients\n"
                + "src/CommonModules/Orders/Module.bsl/Method/ПоказатьКлиентов/Label/Повтор=Retry\n",
            "translations/en.common.dict", "Город=City\n");
        // The call in Module.bsl takes the common module's translation ShowClients. The common
        // dictionary turns both the parameter Город and the query parameter &Город into City. The
        // label becomes ~Retry at its definition and at the Goto. The comparison stops at the
        // translations section.
        assertEquals("--- /names_en/Module.bsl\nProcedure Выполнить()\n\tOrders.ShowClients(\"Москва\");\nEndProcedure\n"
            + "--- /names_en/src/Catalogs/Клиенты/ObjectModule.bsl\nProcedure BeforeWrite(Cancel)\n"
            + "\tIf IsBlankString(Description) Then\n\tEndIf;\nEndProcedure\n--- /names_en/src/CommonModules/Orders/Module.bsl\n"
            + "Procedure ShowClients(City) Export\n\t~Retry:\n\tQuery = New Query(\"SELECT 1 WHERE &City\");\n\tGoto ~Retry;\n"
            + "EndProcedure\n", output.substring(0, output.indexOf("--- /names_en/translations")));
    }

    @Test
    public void logOfTheReplacements() throws Exception
    {
        // The translator is given the log folder and a name pattern through system properties.
        // Here the pattern is ".*", which matches any text. Both are cleared in the finally block,
        // so later tests run without a log even if the translation throws.
        Path log = Files.createTempDirectory("log"); //$NON-NLS-1$
        System.setProperty("langtool.v8.dt.bsl.translator.logpath", log.toString()); //$NON-NLS-1$
        System.setProperty("langtool.v8.dt.bsl.translator.logpattern", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            translate("logged", "Процедура Тест()\nКонецПроцедуры", "translations/en.dict", "Module.bsl/Method/Тест=Test\n");
        }
        finally
        {
            System.clearProperty("langtool.v8.dt.bsl.translator.logpath"); //$NON-NLS-1$
            System.clearProperty("langtool.v8.dt.bsl.translator.logpattern"); //$NON-NLS-1$
        }
        // The log file is named Module.log after the module. It holds, for each replaced line, the
        // Line, Type and Trans entries; the header line's Type is printed as null.
        String text = Files.readString(log.resolve("Module.log")); //$NON-NLS-1$
        assertTrue(text, text.contains("Line: Процедура Тест\nType: null\nTrans: Test\n")
            && text.contains("Trans: EndProcedure\n"));
    }

    @Test
    public void aModuleWithASyntaxErrorIsNamedAndTheOthersTranslated() throws Exception
    {
        String output = translate("broken", "Процедура Тест()\nКонецПроцедуры\n", "A.bsl", "Procedure Broken(\n\tA = ;\nEndProcedure\n",
            "translations/en.dict", "Module.bsl/Method/Тест=Test\n");
        assertTrue(output, output.startsWith("A.bsl:2: Unexpected ';'\n--- /broken_en/Module.bsl\nProcedure Test()\n"));
    }

    @Test
    public void markersOfOtherToolsStay() throws Exception
    {
        IProject project = TestProjects.russian("marked", "Процедура Показать()\nКонецПроцедуры\n");
        IFile module = project.getFile("Module.bsl");
        // The final check counts problem markers on the source module alone and expects exactly
        // this one. Translating must neither delete it nor add another problem marker to that
        // file.
        module.createMarker(IMarker.PROBLEM).setAttribute(IMarker.MESSAGE, "a validation error");
        String output = TestProjects.print(out -> Host.translate(project, "en", out));
        assertTrue(output, output.startsWith("--- /marked_en/Module.bsl\n"));
        assertEquals(1, module.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
    }
}
