package host;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * Stand-in for the host IDE: a language of the host, for the files of its extension, with the
 * services that plug-ins take from it; it has no index or validation of its own here.
 */
abstract class Language
    implements IResourceServiceProvider
{
    private final String extension;

    protected Language(String extension)
    {
        this.extension = extension;
    }

    /** @return the syntax error at the line and column, as a resource of the language gives it */
    static Resource.Diagnostic syntaxError(String message, int line, int column)
    {
        return new Resource.Diagnostic()
        {
            @Override
            public String getMessage()
            {
                return message;
            }

            @Override
            public String getLocation()
            {
                return null;
            }

            @Override
            public int getLine()
            {
                return line;
            }

            @Override
            public int getColumn()
            {
                return column;
            }
        };
    }

    /** Registers the language for the files of its extension. */
    protected void install()
    {
        IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, this);
    }

    @Override
    public boolean canHandle(URI uri)
    {
        return extension.equals(uri.fileExtension());
    }

    @Override
    public IResourceValidator getResourceValidator()
    {
        return null;
    }

    @Override
    public IResourceDescription.Manager getResourceDescriptionManager()
    {
        return null;
    }

    @Override
    public IContainer.Manager getContainerManager()
    {
        return null;
    }

    @Override
    public IEncodingProvider getEncodingProvider()
    {
        return null;
    }
}
