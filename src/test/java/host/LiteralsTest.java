/*
 * Runs the translate job into English and checks how each kind of string literal in Module.bsl
 * comes out. The project holds a catalog, its item form and a cube dimension table. Covered kinds
 * include NStr texts, query texts, format strings, sort strings, type names, event names,
 * predefined values, settings keys, form paths and XDTO names. The shared en.common.dict supplies
 * word translations, and each test may add module keys in en.dict. The helper cuts the output down
 * to the module text alone, so the assertions compare only the translated code.
 */
package host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job {@code translate}: the contents of a module's string literals in the translated project, as
 * the plug-in's content processors give them.
 */
public class LiteralsTest
{
    /**
     * Keys use properties-file escaping, so "Цена\\:\\ %1" is the key "Цена: %1". That key lets
     * the NStr text with a parameter find "Price: %1", while the plain "Цена" maps to "Price".
     */
    private static final String DICTIONARY = "Товары=Goods\nИмя=Name\nЦена=Price\nЦена\\:\\ %1=Price: %1\nДа=Yes\n"
        + "ФормаЭлемента=ItemForm\n";

    /**
     * @return the translated text of the module, in a project with the catalog {@code Товары} and its
     *     form {@code ФормаЭлемента}, the external data source {@code Источник} with the cube
     *     {@code Продажи} and its dimension table {@code Товары}
     */
    private static String translate(String name, String module, String dictionary) throws Exception
    {
        // The catalog and the dimension table are both named Товары, so the same word names
        // objects of two kinds in one project.
        String output = TestProjects.print(out -> Host.translate(TestProjects.russian(name, module,
            "src/Catalogs/Товары/Товары.mdo", "",
            "src/Catalogs/Товары/Forms/ФормаЭлемента/Form.form", "", "translations/en.dict", dictionary,
            "src/ExternalDataSources/Источник/Cubes/Продажи/DimensionTables/Товары/Товары.mdo", "",
            "translations/en.common.dict", DICTIONARY), "en", out));
        // The first line is the "--- " header of the translated module, and the next "\n---"
        // starts the following file. The slice keeps the module text with its final newline,
        // provided the module's section comes first in the output.
        return output.substring(output.indexOf('\n') + 1, output.indexOf("\n---") + 1);
    }

    @Test
    public void literalsOfAModule() throws Exception
    {
        String text = translate("literals",
            "// Параметры:\n//  Вид - См. Справочник.Товары.Форма.ФормаЭлемента\nПроцедура Показать(Вид) Экспорт\n"
                + "\tСообщить(НСтр(\"ru = 'Готово'\"));\n\tЗапрос = Новый Запрос;\n"
                + "\tЗапрос.Текст = \"ВЫБРАТЬ\n\t|\tТовары.Ссылка,\n\t|\tТовары.Наименование КАК Имя\n\t|ИЗ\n"
                + "\t|\tСправочник.Товары КАК Товары\n\t|УПОРЯДОЧИТЬ ПО\n\t|\tИмя\";\n"
                + "\tСтрока = Формат(ТекущаяДата(), \"ДФ=dd.MM.yyyy; ДЛФ=Д\");\n\tТаблица = Новый ТаблицаЗначений;\n"
                + "\tТаблица.Сортировать(\"Наименование Убыв\");\n\tТип = Тип(\"Строка\");\n"
                + "\tТип = Новый ОписаниеТипов(\"СправочникСсылка.Товары\");\n\tЭлемент.УстановитьДействие(\"ПриИзменении\", \"\");\n"
                + "\tА = ПредопределенноеЗначение(\"Справочник.Товары.Да\");\n\tХранилищеОбщихНастроек.Сохранить(\"Цена\", , А);\n"
                + "\tА = ФабрикаXDTO.Тип(\"http://ns\", \"Товары\");\n"
                + "\tА = ПолучитьФорму(\"Справочник.Товары.Форма.ФормаЭлемента\");\nКонецПроцедуры\n",
            "Module.bsl/Method/Показать=Show\nModule.bsl/Method/Показать/NStr/Готово=Done\n");
        // Local names with no dictionary entry, such as Строка, Таблица and Вид, stay Russian.
        // Built-in words, metadata paths and dictionary words turn English. The XDTO type name,
        // the URL and the empty handler stay as written. The added en part goes onto a new
        // continuation line after a ";".
        assertEquals("// Parameters:\n//  Вид - See Catalog.Goods.Form.ItemForm\nProcedure Show(Вид) Export\n"
            + "\tMessage(NStr(\"ru = 'Готово';\n\t\t\t\t\t|en = 'Done'\"));\n"
            + "\tQuery = New Query;\n\tQuery.Text = \"SELECT\n\t|\tGoods.Ref,\n\t|\tGoods.Description AS Name\n\t|FROM\n"
            + "\t|\tCatalog.Goods AS Goods\n\t|ORDER BY\n\t|\tName\";\n"
            + "\tСтрока = Format(CurrentDate(), \"DF=dd.MM.yyyy; DLF=D\");\n\tТаблица = New ValueTable;\n"
            + "\tТаблица.Sort(\"Description Desc\");\n\tТип = Type(\"String\");\n"
            + "\tТип = New TypeDescription(\"CatalogRef.Goods\");\n\tЭлемент.УстановитьДействие(\"OnChange\", \"\");\n"
            + "\tА = PredefinedValue(\"Catalog.Goods.Yes\");\n\tCommonSettingsStorage.Save(\"Price\", , А);\n"
            + "\tА = XDTOFactory.Type(\"http://ns\", \"Товары\");\n"
            + "\tА = GetForm(\"Catalog.Goods.Form.ItemForm\");\nEndProcedure\n", text);
    }

    @Test
    public void languagesParamsQueriesKeysAndColumns() throws Exception
    {
        // Passes an empty en.dict, so only en.common.dict and the built-in names take part.
        String text = translate("rules",
            "Процедура П()\n\tА = НСтр(\"ru = 'Да'; de = 'Ja'\");\n\tА = НСтр(\"ru = 'Цена: %1'\");\n"
                + "\tА = СтрШаблон(\"%1 из %2\", 1, 2);\n\tЗ = Новый Запрос(\"ВЫБРАТЬ Т.Код КАК Цена ИЗ Справочник.Товары КАК Т\");\n"
                + "\tЗ.Текст = З.Текст + \" ГДЕ Т.Наименование ПОДОБНО \"\"Стол\"\"\";\n\tЗ.Текст = \"ОБЪЕДИНИТЬ ВСЕ\";\n"
                + "\tА = Новый Структура(\"Наименование, Цена\");\n\tТ = Новый ТаблицаЗначений;\n"
                + "\tТ.Сортировать(\"Цена Убыв, Код\");\nКонецПроцедуры\n",
            "");
        // The expected first NStr holds only the ru part and the added en part; the de part of the
        // input does not appear. The StrTemplate text stays Russian. Query words, standard
        // attribute names and dictionary words inside the Query, Structure and Sort strings become
        // English. The doubled-quote word "Стол" stays as written.
        assertEquals("Procedure П()\n\tА = NStr(\"ru = 'Да';\n\t\t\t|en = 'Yes'\");\n\tА = NStr(\"ru = 'Цена: %1';\n"
            + "\t\t\t|en = 'Price: %1'\");\n\tА = StrTemplate(\"%1 из %2\", 1, 2);\n"
            + "\tЗ = New Query(\"SELECT Т.Code AS Price FROM Catalog.Goods AS Т\");\n"
            + "\tЗ.Text = З.Text + \" WHERE Т.Description LIKE \"\"Стол\"\"\";\n\tЗ.Text = \"UNION ALL\";\n"
            + "\tА = New Structure(\"Description, Price\");\n\tТ = New ValueTable;\n"
            + "\tТ.Sort(\"Price Desc, Code\");\nEndProcedure\n", text);
    }

    @Test
    public void methodsOfObjectsWithoutAManagerModuleOrAMethodSegment() throws Exception
    {
        String text = translate("methods",
            "Процедура П()\n\tА = Новый ОписаниеОповещения(\"Справочники.Товары.Заполнить\", ЭтотОбъект);\n"
                + "\tА = Новый ОписаниеОповещения(\"ВнешниеИсточникиДанных.Источник.Куб.Продажи.ТаблицаИзмерения.Товары\", "
                + "ЭтотОбъект);\nКонецПроцедуры\n",
            "");
        // The expected output keeps both NotifyDescription paths as written. The project holds no
        // manager module for the catalog, and the second path ends at the dimension table without
        // a method name.
        assertEquals("Procedure П()\n\tА = New NotifyDescription(\"Справочники.Товары.Заполнить\", ЭтотОбъект);\n"
            + "\tА = New NotifyDescription(\"ВнешниеИсточникиДанных.Источник.Куб.Продажи.ТаблицаИзмерения.Товары\", "
            + "ЭтотОбъект);\nEndProcedure\n", text);
    }
}
