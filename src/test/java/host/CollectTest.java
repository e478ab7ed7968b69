/*
 * Runs the collect job on projects built by TestProjects and checks what it prints. The output
 * starts with the module name. Each feature follows on one line: its key, the collector's kind in
 * brackets, and its text, plus " | en: " and the dictionary translation where one exists. The
 * tests cover feature keys in a plain module, the effect of the project's collector and translator
 * preferences, and that collecting keeps problem markers already on the module.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;

/**
 * Job {@code collect}: the features of a project's modules with their keys, as the collecting
 * service runs the plug-in's collectors.
 */
public class CollectTest
{
    /**
     * Builds the Russian project from the module text and the extra path and text pairs, then
     * returns everything Host.collect printed to the UTF-8 stream.
     */
    private static String collect(String name, String module, String... files) throws Exception
    {
        return TestProjects.print(out -> Host.collect(TestProjects.russian(name, module, files), out));
    }

    @Test
    public void featuresOfAModuleWithTheirKeys() throws Exception
    {
        // The en.dict keys are the module path followed by a feature key.
        // Module.bsl/Method/Сумма=Sum shows up as the " | en: Sum" suffix. The second entry has no
        // Method segment, yet the expected output still shows its translation on
        // Method/Показать/Var/Итог.
        String output = collect("collect",
            "#Область Основная\n\n// Returns the sum.\n//\n// Parameters:\n//  Value - Number - the value.\n//\n"
                + "// Returns:\n//  Number - the sum.\n//\nФункция Сумма(Значение) Экспорт\n\tВозврат Значение + 1;\n"
                + "КонецФункции\n\nПроцедура Показать(Текст)\n\tПерем Итог;\n\tИтог = Сумма(1);\n"
                + "\tСообщить(НСтр(\"ru = 'Готово'; en = 'Done'\"));\n\tЗаголовок = \"Окно\";\n"
                + "\tИтог.Посчитать();\nКонецПроцедуры\n\n#КонецОбласти\n",
            "translations/en.dict", "Module.bsl/Method/Сумма=Sum\nModule.bsl/Показать/Var/Итог=Total\n");
        // The lines are not sorted. Within Показать, the variables, the NStr and the call come
        // before the parameter Текст. The description lines of Сумма sit between its name and its
        // parameter. Description keys take the English parameter name Value from the doc comment,
        // while the name key uses the declared Значение.
        assertEquals("Module.bsl\n" + "  Region/Основная [NamedElement.name (camel case)] = Основная\n"
            + "  Method/Сумма [NamedElement.name (camel case)] = Сумма | en: Sum\n"
            + "  Method/Сумма/Description [Description] = Returns the sum.\n"
            + "  Method/Сумма/Param/Value/Description [Description] = the value.\n"
            + "  Method/Сумма/Return/Description [Description] = the sum.\n"
            + "  Method/Сумма/Param/Значение [NamedElement.name (camel case)] = Значение\n"
            + "  Method/Показать [NamedElement.name (camel case)] = Показать\n"
            + "  Method/Показать/Var/Итог [NamedElement.name (camel case)] = Итог | en: Total\n"
            + "  Method/Показать/NStr/Готово [StringLiteral.lines (interface)] = Готово\n"
            + "  Method/Показать/Var/Заголовок/String/Word/Окно/Key [Key (camel case)] = Окно\n"
            + "  Method/Показать/Unknown/Итог/Посчитать [FeatureAccess.name (camel case)] = Посчитать\n"
            + "  Method/Показать/Var/Заголовок [NamedElement.name (camel case)] = Заголовок\n"
            + "  Method/Показать/Param/Текст [NamedElement.name (camel case)] = Текст\n", output);
    }

    @Test
    public void preferencesDeprecatedWordsAndLabels() throws Exception
    {
        // The preferences turn on NStr code context with one line before and none after, and
        // extended NStr keys. The two identical "Да" literals then get the numbered keys NStr/Да/1
        // and NStr/Да/2, with no Method prefix.
        String output = collect("rules",
            "// Устарела. Используйте Новый.\nПроцедура Старый()\n\t~Метка:\n\tА = НСтр(\"ru = 'Да'\");\n"
                + "\tБ = НСтр(\"ru = 'Да'\");\nКонецПроцедуры\n",
            ".settings/com.e1c.langtool.v8.dt.bsl.prefs",
            "collectorProperties/collectNstrCodeContext=true\ncollectorProperties/collectNstrCodeContextLinesBefore=1\n"
                + "collectorProperties/collectNstrCodeContextLinesAfter=0\n"
                + "translatorProperties/enableExtendedNStrFeatureKeys=true\n");
        assertTrue(output, output.contains("  Method/Старый/Description [Description] = Используйте Новый.\n"
            + "  Method/Старый/Label/Метка [NamedElement.name (camel case)] = ~Метка\n"
            + "  NStr/Да/1 [StringLiteral.lines (interface)] = Да\n    | @4, 3-4\n    | \t~Метка:\n"
            + "    | \tА = НСтр(\"ru = 'Да'\");\n  NStr/Да/2 [StringLiteral.lines (interface)] = Да\n    | @5, 4-5\n"));
    }

    @Test
    public void markersOfOtherToolsStay() throws Exception
    {
        IProject project = TestProjects.russian("markers", "Процедура Показать()\n\tСообщить(\"Готово\");\nКонецПроцедуры\n");
        IFile module = project.getFile("Module.bsl");
        // The problem marker is set before collecting. The final check counts problem markers on
        // the file alone (DEPTH_ZERO) and expects exactly one. Collecting must therefore neither
        // remove it nor add another problem marker there.
        module.createMarker(IMarker.PROBLEM).setAttribute(IMarker.MESSAGE, "a validation error");
        String output = TestProjects.print(out -> Host.collect(project, out));
        assertTrue(output, output.contains("  Method/Показать [NamedElement.name (camel case)] = Показать\n"));
        assertEquals(1, module.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
    }
}
