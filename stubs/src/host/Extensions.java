package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the host IDE: the extensions registered on an extension point of the host bundle,
 * created once from their {@code class} attribute.
 */
public final class Extensions
{
    private static final Map<String, List<Object>> CREATED = new ConcurrentHashMap<>();

    private Extensions()
    {
    }

    /** @return the extensions of {@code host.<point>} in the order of the registry */
    @SuppressWarnings("unchecked")
    public static <T> List<T> of(String point, Class<T> type)
    {
        return (List<T>)CREATED.computeIfAbsent(point, key -> {
            List<Object> extensions = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("host", key)) //$NON-NLS-1$
            {
                try
                {
                    extensions.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
                }
                catch (CoreException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            return extensions;
        });
    }
}
