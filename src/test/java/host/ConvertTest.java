/*
 * Runs the convert job with a list of language codes and checks its printed result. First comes
 * the rewritten Module.bsl, then a "--- /convert/translations" section whose lines read "code:
 * key=text". The shared MODULE holds four NStr literals: one in two languages, a multi-line one in
 * three, one in English only and one in Russian only.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Job {@code convert}: the texts of other languages move out of a module's NStr literals into the
 * project's storage, as the language conversion runs the plug-in's converter.
 */
public class ConvertTest
{
    /**
     * In Б the ru and en texts continue on lines that begin with "|". Their stored values
     * therefore carry an escaped \n in place of the line break.
     */
    private static final String MODULE = "Процедура П()\n\tА = НСтр(\"ru = 'Да'; en = 'Yes'\");\n"
        + "\tБ = НСтр(\"ru = 'Два\n\t         |слова'; en = 'Two\n\t         |words'; de = 'Zwei Wörter'\");\n"
        + "\tВ = НСтр(\"en = 'Only English'\");\n\tГ = НСтр(\"ru = 'Только русский'\");\nКонецПроцедуры\n";

    @Test
    public void languagesMoveIntoTheStorage() throws Exception
    {
        String output = TestProjects.print(out -> Host.convert(TestProjects.russian("convert", MODULE), List.of("en", "de"), out));
        String stored = "--- /convert/translations\n";
        assertEquals("--- /convert/Module.bsl\nПроцедура П()\n\tА = НСтр(\"ru = 'Да'\");\n"
            + "\tБ = НСтр(\"ru = 'Два\n\t         |слова'\");\n\tВ = НСтр(\"en = 'Only English'\");\n"
            + "\tГ = НСтр(\"ru = 'Только русский'\");\nКонецПроцедуры\n" + stored,
            output.substring(0, output.indexOf(stored) + stored.length()));
        // Storage lines are compared as a set, so their order is free. The English-only literal В
        // yields no storage line and stays in the module as written.
        assertEquals(Set.of("de: Module.bsl/Method/П/Var/Б/NStr/Два\\nслова=Zwei\\ Wörter",
            "en: Module.bsl/Method/П/Var/А/NStr/Да=Yes", "en: Module.bsl/Method/П/Var/Б/NStr/Два\\nслова=Two\\nwords"),
            Set.of(output.substring(output.indexOf(stored) + stored.length()).split("\n")));
    }

    @Test
    public void languagesNotConvertedStay() throws Exception
    {
        // With only en converted, the de part stays in Б and moves onto its own continuation line
        // after the ru text.
        String output = TestProjects.print(out -> Host.convert(TestProjects.russian("keep", MODULE), List.of("en"), out));
        assertEquals("\tБ = НСтр(\"ru = 'Два\n\t         |слова';\n\t         |de = 'Zwei Wörter'\");\n",
            output.substring(output.indexOf("\tБ"), output.indexOf("\tВ")));
    }
}
