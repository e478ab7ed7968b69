package host;

import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.bm.core.IBmExternalUriResolver;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.bm.BslBmLinkProvider;
import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.model.BslContextDefMethod;
import com._1c.g5.v8.dt.bsl.model.BslContextDefPackage;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleType;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.md.MdUtil;
import com._1c.g5.v8.dt.metadata.dbview.DbViewElement;
import com._1c.g5.v8.dt.metadata.dbview.DbViewPackage;
import com._1c.g5.v8.dt.metadata.mdclass.CommonModule;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.modeling.xtext.scoping.ISliceFilter;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexProvider;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the host IDE's workspace services: the resources of model objects; a project is
 * built as soon as it is open, its derived data is computed, and its model store holds its modules,
 * loaded from their files. The naming service of the host's objects and the events of modules
 * (those of the object type a module belongs to) are among them, and the index of a project's
 * metadata objects and of their tables in the database view, by their full names in English and
 * Russian; and the model objects of files: a module of a {@code .bsl} file.
 */
public class HostServices
    implements IResourceLookup, IDtProjectManager, IWorkspaceOrchestrator, IBmModelManager,
    IDerivedDataManagerProvider, INamingService, IBslModuleContextDefService, IBmEmfIndexManager, EmfObjectProvider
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

    private final Map<IProject, IBmModel> models = new ConcurrentHashMap<>();

    @Override
    public <T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task)
    {
        return task.apply(getModel(project).getEngine().beginReadOnlyTransaction(true));
    }

    @Override
    public IBmModel getModel(IProject project)
    {
        return models.computeIfAbsent(project, p -> new BmModel());
    }

    @Override
    public EObject getObjectByFile(IFile file)
    {
        return Host.load(file);
    }

    /** @return the engine of the project's model store */
    public static IBmEngine engine(IProject project)
    {
        return ((HostServices)Host.service(IBmModelManager.class)).getModel(project).getEngine();
    }

    private final Map<IProject, IBmEmfIndexProvider> indexes = new ConcurrentHashMap<>();

    @Override
    public IBmEmfIndexProvider getEmfIndexProvider(IProject project)
    {
        return indexes.computeIfAbsent(project, this::index);
    }

    /** @return the index of the project's configuration, built from its objects */
    private IBmEmfIndexProvider index(IProject project)
    {
        List<IEObjectDescription> index = new ArrayList<>();
        Configuration configuration = ((V8Projects)Host.service(IV8ProjectManager.class)).configuration(project);
        configuration.eAllContents().forEachRemaining(object -> {
            if (!(object instanceof MdObject) || object instanceof Language)
                return;
            QualifiedName name = MdUtil.getFullyQualifiedName((MdObject)object);
            QualifiedName nameRu = MdUtil.getFullyQualifiedNameRu((MdObject)object);
            index.add(EObjectDescription.create(name, object));
            index.add(EObjectDescription.create(nameRu, object));
            if (object.eContainer() == configuration && !(object instanceof CommonModule))
            {
                DbViewElement table = Model.create(DbViewPackage.eINSTANCE, "DbViewElement"); //$NON-NLS-1$
                Model.set(table, "name", name.toString()); //$NON-NLS-1$
                Model.set(table, "nameRu", nameRu.toString()); //$NON-NLS-1$
                Model.set(table, "mdObject", object); //$NON-NLS-1$
                index.add(EObjectDescription.create(name, table));
                index.add(EObjectDescription.create(nameRu, table));
            }
        });
        return new IBmEmfIndexProvider()
        {
            @Override
            public Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, QualifiedName name,
                boolean ignoreCase)
            {
                return index.stream()
                    .filter(d -> type.isInstance(d.getEObjectOrProxy())
                        && (ignoreCase ? d.getName().equalsIgnoreCase(name) : d.getName().equals(name)))
                    .toList();
            }

            @Override
            public Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, Collection<ISliceFilter> filters)
            {
                return index.stream()
                    .filter(d -> type.isInstance(d.getEObjectOrProxy()) && filters.stream().allMatch(f -> f.apply(d)))
                    .toList();
            }
        };
    }

    @Override
    public IBmModel getModel(URI uri)
    {
        IFile file = getPlatformResource(uri);
        return file == null ? null : getModel(file.getProject());
    }

    /**
     * The model store of a project: it holds no objects of its own; its modules are the files the
     * link provider loads, its metadata objects those of the project's configuration.
     */
    private static final class BmModel
        implements IBmModel, IBmEngine, IBmTransaction
    {
        private final BslBmLinkProvider modules = new BslBmLinkProvider();

        @Override
        public IBmEngine getEngine()
        {
            return this;
        }

        @Override
        public IBmTransaction getCurrentTransaction()
        {
            return null;
        }

        @Override
        public IBmTransaction beginReadOnlyTransaction(boolean wait)
        {
            return this;
        }

        @Override
        public EObject resolve(URI uri, EClass eClass)
        {
            EObject object = "mdo".equals(uri.fileExtension()) //$NON-NLS-1$
                ? Host.service(IConfigurationProvider.class).getConfiguration(uri).eResource().getEObject(uri.fragment())
                : modules.getResource(uri).getEObject(uri.hasFragment() ? uri.fragment() : "/0"); //$NON-NLS-1$
            return eClass.isInstance(object) ? object : null;
        }

        @Override
        public Collection<IBmExternalUriResolver> getExternalUriResolvers()
        {
            return List.of(modules);
        }

        @Override
        public IBmObject getObjectByUri(URI uri)
        {
            return null;
        }

        @Override
        public IBmObject getTopObjectByFqn(String fqn)
        {
            return null;
        }

        @Override
        public void commit()
        {
            // read only
        }
    }

    @Override
    public String getDependentObjectFqnAsString(URI uri, EClass eClass)
    {
        return eClass.getName() + "." + uri.trimFragment(); //$NON-NLS-1$
    }

    @Override
    public URI getParentObjectUri(URI uri)
    {
        String fragment = uri.fragment();
        return fragment == null || fragment.lastIndexOf('/') <= 0 ? uri.trimFragment()
            : uri.trimFragment().appendFragment(fragment.substring(0, fragment.lastIndexOf('/')));
    }

    @Override
    public Collection<Event> getModuleEvents(Module module)
    {
        Type type = moduleContext(module.getModuleType(),
            module.eResource() == null ? "" : module.eResource().getURI().toString()); //$NON-NLS-1$
        return type == null ? List.of() : type.allEvents();
    }

    /**
     * @param path the module's path
     * @return the type whose object a module of the type and path belongs to: the form in a form
     *     module, the object of a catalog or document in its object module; else null
     */
    public static Type moduleContext(ModuleType moduleType, String path)
    {
        return moduleType == ModuleType.FORM_MODULE ? Platform.type("ClientApplicationForm") //$NON-NLS-1$
            : moduleType != ModuleType.OBJECT_MODULE ? null
                : path.contains("/Documents/") ? Platform.type("DocumentObject") : Platform.type("CatalogObject"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @param reader reads a module's text, without the project's names
     * @return the project's common modules ({@code src/CommonModules/<Name>/Module.bsl}) as names
     *     of the global context: each a property of the module's name, of a type whose context is
     *     the module's export methods, each with the URI of the method it stands for
     */
    public static ContextDef commonModules(IProject project, Function<IFile, Module> reader) throws CoreException
    {
        ContextDef globals = Model.create(McorePackage.eINSTANCE, "ContextDef"); //$NON-NLS-1$
        IFolder folder = project.getFolder("src/CommonModules"); //$NON-NLS-1$
        for (IResource member : folder.exists() ? folder.members() : new IResource[0])
        {
            IFile file = member instanceof IFolder ? ((IFolder)member).getFile("Module.bsl") : null; //$NON-NLS-1$
            if (file == null || !file.exists())
                continue;
            Type type = Platform.create("Type", member.getName(), member.getName()); //$NON-NLS-1$
            ContextDef methods = Model.create(BslContextDefPackage.eINSTANCE, "BslContextDef"); //$NON-NLS-1$
            Model.set(type, "contextDef", methods); //$NON-NLS-1$
            Module module = reader.apply(file);
            for (com._1c.g5.v8.dt.bsl.model.Method method : module.allMethods())
            {
                if (!method.isExport())
                    continue;
                BslContextDefMethod export = Model.create(BslContextDefPackage.eINSTANCE, "BslContextDefMethod"); //$NON-NLS-1$
                export.setName(method.getName());
                export.setNameRu(method.getName());
                Model.set(export, "sourceUri", URI.createPlatformResourceURI(file.getFullPath().toString(), true) //$NON-NLS-1$
                    .appendFragment("//" + EcoreUtil.getRelativeURIFragmentPath(module, method))); //$NON-NLS-1$
                methods.getMethods().add(export);
            }
            Property property = Platform.create("Property", member.getName(), member.getName()); //$NON-NLS-1$
            property.setTypeContainer(Model.create(McorePackage.eINSTANCE, "TypeContainerRef")); //$NON-NLS-1$
            property.getTypes().add(type);
            globals.getProperties().add(property);
        }
        return globals;
    }

    @Override
    public void waitComputation(IProject project, Set<String> segments, long timeoutMillis)
    {
        // derived data is never pending
    }
}
