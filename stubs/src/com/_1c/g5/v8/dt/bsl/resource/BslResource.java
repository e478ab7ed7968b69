package com._1c.g5.v8.dt.bsl.resource;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleType;
import com._1c.g5.v8.dt.bsl.services.BslGrammarAccess;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Type;

import host.BslReader;
import host.HostServices;
import host.Model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * Stand-in for the host IDE: the resource of a BSL module, read by the host's reader in the
 * charset of its workspace file. The module's type comes from the file's name (e.g.
 * {@code ObjectModule.bsl}, {@code Forms/.../Module.bsl}), a common module's otherwise. A syntax
 * error of the text is the resource's error. Its names are linked to those of the module's object
 * (by the module's type), of the platform's global context and of the project's common modules.
 */
public class BslResource
    extends ResourceImpl
{
    private final BslGrammarAccess grammar;

    private boolean deepAnalysis;

    public BslResource(URI uri, BslGrammarAccess grammar)
    {
        super(uri);
        this.grammar = grammar;
    }

    /**
     * Resolves cross references of resources loaded by this thread in this thread; the host's
     * reader always does.
     */
    public static void setSingleThreadMode()
    {
        // the reader links in the thread that loads
    }

    public static void resetSingleThreadMode()
    {
        // the reader links in the thread that loads
    }

    public boolean isDeepAnalysing()
    {
        return deepAnalysis;
    }

    /** Sets whether the resource's types are computed in depth, as collecting and translating need. */
    public void setDeepAnalysis(boolean deepAnalysis)
    {
        this.deepAnalysis = deepAnalysis;
    }

    /** @return whether the resource's cross references are resolved: the reader links while it reads */
    public boolean isResolveCrossReference()
    {
        return true;
    }

    /** @return whether the references inside the module are resolved: the reader links while it reads */
    public boolean isLocalResolveCrossReference()
    {
        return true;
    }

    /** @return whether the resource was linked with the other modules of its project */
    public boolean isLinkedBatch()
    {
        return true;
    }

    @Override
    protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException
    {
        String charset = StandardCharsets.UTF_8.name();
        ContextDef globals = null;
        if (getURI().isPlatformResource())
        {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(getURI().toPlatformString(true)));
            try
            {
                charset = file.getCharset();
                globals = HostServices.commonModules(file.getProject(), this::readAlone);
            }
            catch (CoreException e)
            {
                throw new IOException(e);
            }
        }
        Module module = read(new String(inputStream.readAllBytes(), charset),
            HostServices.moduleContext(moduleType(getURI()), getURI().toString()), globals, getErrors());
        String path = getURI().trimFileExtension().toString();
        Model.set(module, "uniqueName", path.substring(path.lastIndexOf(':') + 1)); //$NON-NLS-1$
        Model.set(module, "moduleType", moduleType(getURI())); //$NON-NLS-1$
        getContents().add(module);
    }

    /** @return the module of the file as the reader reads it without its object's or the project's names */
    private Module readAlone(IFile file)
    {
        try (InputStream in = file.getContents())
        {
            return read(new String(in.readAllBytes(), file.getCharset()), null, null, new ArrayList<>());
        }
        catch (IOException | CoreException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private Module read(String text, Type context, ContextDef globals, List<Resource.Diagnostic> errors)
    {
        return BslReader.read(text.startsWith("\uFEFF") ? text.substring(1) : text, grammar, context, globals, errors); //$NON-NLS-1$
    }

    private static ModuleType moduleType(URI uri)
    {
        String name = uri.trimFileExtension().lastSegment();
        if (name.equals("Module")) //$NON-NLS-1$
            return uri.toString().contains("/Forms/") ? ModuleType.FORM_MODULE : ModuleType.COMMON_MODULE; //$NON-NLS-1$
        switch (name)
        {
        case "ObjectModule": //$NON-NLS-1$
            return ModuleType.OBJECT_MODULE;
        case "ManagerModule": //$NON-NLS-1$
            return ModuleType.MANAGER_MODULE;
        case "RecordSetModule": //$NON-NLS-1$
            return ModuleType.RECORDSET_MODULE;
        case "CommandModule": //$NON-NLS-1$
            return ModuleType.COMMAND_MODULE;
        case "SessionModule": //$NON-NLS-1$
            return ModuleType.SESSION_MODULE;
        case "ManagedApplicationModule": //$NON-NLS-1$
            return ModuleType.MANAGED_APP_MODULE;
        case "OrdinaryApplicationModule": //$NON-NLS-1$
            return ModuleType.ORDINARY_APP_MODULE;
        case "ExternalConnectionModule": //$NON-NLS-1$
            return ModuleType.EXTERNAL_CONN_MODULE;
        default:
            return ModuleType.COMMON_MODULE;
        }
    }
}
