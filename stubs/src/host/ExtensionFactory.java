package host;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the host IDE: creates the host's own extensions ({@code host.ExtensionFactory:Class})
 * with the {@code bsl} language's injector.
 */
public class ExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension
{
    private IConfigurationElement config;

    private String className;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        this.config = config;
        this.className = (String)data;
    }

    @Override
    public Object create() throws CoreException
    {
        try
        {
            Object extension = BslLanguage.injector().getInstance(Class.forName(className));
            if (extension instanceof IExecutableExtension)
                ((IExecutableExtension)extension).setInitializationData(config, "class", null); //$NON-NLS-1$
            return extension;
        }
        catch (ClassNotFoundException e)
        {
            throw new CoreException(Status.error(className, e));
        }
    }
}
