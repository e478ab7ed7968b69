package host;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Type;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE's platform context: the dually named platform types the samples use,
 * English and Russian.
 */
public final class Platform
{
    private static final String[] TYPES = ("String Строка Number Число Boolean Булево Date Дата Query Запрос Structure Структура " //$NON-NLS-1$
        + "FixedStructure ФиксированнаяСтруктура Map Соответствие Array Массив UUID УникальныйИдентификатор " //$NON-NLS-1$
        + "ValueTable ТаблицаЗначений ValueList СписокЗначений TypeDescription ОписаниеТипов " //$NON-NLS-1$
        + "DataCompositionParameterValues ЗначенияПараметровКомпоновкиДанных COMObject COMОбъект").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    private static final Map<String, Type> BY_NAME = new HashMap<>();

    static
    {
        Resource resource = new ResourceImpl(URI.createURI("platform:/context")); //$NON-NLS-1$
        for (int i = 0; i < TYPES.length; i += 2)
        {
            Type type = Model.create(McorePackage.eINSTANCE, "Type"); //$NON-NLS-1$
            Model.set(type, "name", TYPES[i]); //$NON-NLS-1$
            Model.set(type, "nameRu", TYPES[i + 1]); //$NON-NLS-1$
            resource.getContents().add(type);
            BY_NAME.put(TYPES[i].toLowerCase(Locale.ROOT), type);
            BY_NAME.put(TYPES[i + 1].toLowerCase(Locale.ROOT), type);
        }
    }

    private Platform()
    {
    }

    /** @return the platform type of the English or Russian name, or null */
    public static Type type(String name)
    {
        return BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }
}
