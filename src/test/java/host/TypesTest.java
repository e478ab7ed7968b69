/*
 * Checks string literal types in two ways. First, the host's types job prints one line per literal
 * with the file, line, literal text and its type names. Second, the plug-in's
 * IStringLiteralTypeComputer is called directly on each literal of a parsed module. The expected
 * lists show which types a literal may carry together, such as NStr with Replace-params,
 * Settings-key with Non-word, and UUID with Standard.
 */
package host;

import static org.junit.Assert.assertEquals;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.xtext.EcoreUtil2;
import org.junit.Test;

/**
 * Job {@code types}: the host's string literal types with the plug-in's type computers.
 */
public class TypesTest
{
    @Test
    public void typesOfTheLiteralsOfAModule() throws Exception
    {
        // A second module in a form folder of catalog Т is included, and its only literal is
        // expected as Form-attribute.
        IProject project = TestProjects.russian("types",
            "Процедура Тест()\n\tТекст = НСтр(\"ru = 'Привет, %1'; en = 'Hello, %1'\");\n"
                + "\tЗапрос = Новый Запрос;\n\tЗапрос.Текст = \"ВЫБРАТЬ\n\t|\tСсылка\n\t|ИЗ Справочник.Товары\";\n"
                + "\t// comment\n\tСообщить(СтрШаблон(\"%1 из %2\", 1, 2));\n\tСообщить(\"Слово\");\n"
                + "\tЭлемент.УстановитьДействие(\"ПриИзменении\", \"\");\n\tА = ПредопределенноеЗначение(\"Справочник.Т.Стол\");\n"
                + "\tХранилищеОбщихНастроек.Загрузить(\"Отчет\", \", \");\n\tА = Новый УникальныйИдентификатор(\"0a\");\n"
                + "\tА = ФабрикаXDTO.Тип(\"http://ns\", \"Т\");\n\tЗаполнитьЗначенияСвойств(А, Б, \"Код\");\nКонецПроцедуры\n",
            "src/Catalogs/Т/Forms/Ф/Module.bsl", "А = РеквизитФормыВЗначение(\"Объект\");\n");
        assertEquals("Module.bsl:2 \"ru = 'Привет, %1'; en = 'Hello, %1'\" [NStr, Replace-params]\n"
            + "Module.bsl:4 \"ВЫБРАТЬ\" ... [Query]\n" + "Module.bsl:8 \"%1 из %2\" [Replace-params]\n"
            + "Module.bsl:9 \"Слово\" []\nModule.bsl:10 \"ПриИзменении\" [Event]\nModule.bsl:10 \"\" [Empty]\n"
            + "Module.bsl:11 \"Справочник.Т.Стол\" [Predefined, Standard]\nModule.bsl:12 \"Отчет\" [Settings-key]\n"
            + "Module.bsl:12 \", \" [Settings-key, Non-word]\nModule.bsl:13 \"0a\" [UUID, Standard]\n"
            + "Module.bsl:14 \"http://ns\" [Xdto-package-name]\nModule.bsl:14 \"Т\" [Xdto-type]\n"
            + "Module.bsl:15 \"Код\" [Object-attribute]\nsrc/Catalogs/Т/Forms/Ф/Module.bsl:1 \"Объект\" [Form-attribute]\n",
            TestProjects.print(out -> Host.types(project, out)));
    }

    @Test
    public void computersDecideBetweenTypes() throws Exception
    {
        // The statements stand at the module's top level, outside any method, and each of the nine
        // literals is checked in turn.
        IProject project = TestProjects.russian("rules",
            "А = \"ru = 'Да'; en = 'Yes'\";\nА = \"en = 'Yes'\";\nА = НСтр(\"en = 'Yes %1'\");\n"
                + "А = \"Текст %1\";\nА = \"ГДЕ Ссылка = &Ссылка\";\nА = \"ОБЪЕДИНИТЬ ВСЕ\";\n"
                + "А = Формат(Б, НСтр(\"ru = 'ДФ=dd'\"));\nА = \"А, Б\"; // #Keys\nА = \"ПОЛЕ\";\n");
        IStringLiteralTypeComputer computer = BslLanguage.injector().getInstance(IStringLiteralTypeComputer.class);
        // Host.modules lists the project's modules, printing any problems to System.out. The first
        // one is parsed by Host.load, and every StringLiteral in its tree is typed in tree order.
        List<String> types = EcoreUtil2.eAllOfType(Host.load(Host.modules(project, System.out).get(0)), StringLiteral.class)
            .stream()
            .map(literal -> computer.computeTypes(literal).toString())
            .collect(Collectors.toList());
        // Text shaped like NStr outside НСтр gets NStr only when it has a ru part; "en = 'Yes'"
        // alone gets none. The "// #Keys" comment gives its literal Keys. "ОБЪЕДИНИТЬ ВСЕ" carries
        // three types at once. "ПОЛЕ" gets none.
        assertEquals(List.of("[NStr]", "[]", "[NStr, Replace-params]", "[Replace-params]", "[Query-part]",
            "[QL-Union-all, QL-Union, Query-part]", "[NStr, Nstr-format]", "[Keys]", "[]"), types);
    }
}
