package host;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com.e1c.g5.dt.core.api.naming.INamingService;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's workspace services: the resources of model objects; a project is
 * built as soon as it is open, its derived data is computed, and its model is read without
 * transactions. The naming service of the host's objects is one of them.
 */
public class HostServices
    implements IResourceLookup, IDtProjectManager, IWorkspaceOrchestrator, IBmModelManager,
    IDerivedDataManagerProvider, INamingService
{
    @Override
    public IProject getProject(EObject object)
    {
        return V8Projects.project(object);
    }

    @Override
    public IFile getPlatformResource(EObject object)
    {
        return object == null || object.eResource() == null ? null : getPlatformResource(object.eResource().getURI());
    }

    @Override
    public IFile getPlatformResource(URI uri)
    {
        return uri == null || !uri.isPlatformResource() ? null
            : ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
    }

    @Override
    public IDtProject getDtProject(IProject project)
    {
        return project.isAccessible() ? () -> project : null;
    }

    @Override
    public Object beginBackgroundOperation(String name, List<Object> projects, ProjectPipelineJob stage)
    {
        return name;
    }

    @Override
    public void endOperation(Object handle)
    {
        // nothing is pending
    }

    @Override
    public <T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task)
    {
        return task.apply(new IBmTransaction()
        {
        });
    }

    @Override
    public void waitComputation(IProject project, Set<String> segments, long timeoutMillis)
    {
        // derived data is never pending
    }
}
