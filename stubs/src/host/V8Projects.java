package host;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.AbstractForm;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.md.MdUtil;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Stand-in for the host IDE: the configuration projects of the workspace. A project's
 * configuration is read from {@code configuration.properties} in the project's folder:
 * {@code defaultLanguage} (a language code), {@code languages} (codes separated by commas) and
 * {@code scriptVariant} ({@code ENGLISH} or {@code RUSSIAN}). Its metadata objects are the folders
 * {@code src/<Kinds>/<Name>} of the project (e.g. {@code src/Catalogs/Goods}); a common module's
 * module is its folder's {@code Module.bsl}, another object's manager module its
 * {@code ManagerModule.bsl} (none where that file is not); its forms are the folders {@code Forms/<FormName>} of its folder;
 * an external data source's tables and cubes, and a cube's dimension tables, the folders {@code Tables/<Name>},
 * {@code Cubes/<Name>}, {@code DimensionTables/<Name>} of its folder. The configuration lies
 * in the resource {@code src/Configuration/Configuration.mdo}.
 */
public class V8Projects
    implements IV8ProjectManager, IConfigurationProvider
{
    private final Map<IProject, Project> projects = new ConcurrentHashMap<>();

    @Override
    public IV8Project getProject(EObject object)
    {
        IProject project = project(object);
        return project == null ? null : getProject(project);
    }

    @Override
    public IV8Project getProject(IProject project)
    {
        return project.isAccessible() ? projects.computeIfAbsent(project, Project::new) : null;
    }

    @Override
    public Collection<IV8Project> getProjects()
    {
        List<IV8Project> result = new ArrayList<>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            if (project.isAccessible())
                result.add(getProject(project));
        }
        return result;
    }

    @Override
    public Configuration getConfiguration(EObject object)
    {
        IV8Project project = getProject(object);
        return project == null ? null : ((Project)project).configuration;
    }

    @Override
    public Configuration getConfiguration(URI uri)
    {
        return uri.isPlatformResource()
            ? configuration(ResourcesPlugin.getWorkspace().getRoot().getProject(uri.segment(1))) : null;
    }

    /** @return the configuration of the workspace project */
    Configuration configuration(IProject project)
    {
        return ((Project)getProject(project)).configuration;
    }

    /**
     * @param kind the kind of the object, in English or Russian ({@code Catalog}, {@code Справочник})
     * @return the top metadata object of the configuration of the kind and name, or null
     */
    public static MdObject mdObject(Configuration configuration, String kind, String name)
    {
        for (EObject object : configuration == null ? List.<EObject> of() : configuration.eContents())
        {
            if (object instanceof MdObject && name.equalsIgnoreCase(((MdObject)object).getName())
                && (kind.equalsIgnoreCase(object.eClass().getName())
                    || kind.equalsIgnoreCase(MdUtil.getKindRu(object.eClass().getName()))))
                return (MdObject)object;
        }
        return null;
    }

    /**
     * @param kind the segment before the form's name in a full name, {@code Form} or {@code Форма} in any case
     * @return the form of the object of the name, or null
     */
    public static AbstractForm form(EObject object, String kind, String name)
    {
        if (object == null || !(kind.equalsIgnoreCase("Form") || kind.equalsIgnoreCase(MdUtil.getKindRu("Form")))) //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        for (Object form : Model.list(object, "forms")) //$NON-NLS-1$
        {
            if (name.equalsIgnoreCase(((AbstractForm)form).getName()))
                return (AbstractForm)form;
        }
        return null;
    }

    /** @return the workspace project of the object's {@code platform:/resource} resource, or null */
    public static IProject project(EObject object)
    {
        URI uri = object == null || object.eResource() == null ? null : object.eResource().getURI();
        return uri == null || !uri.isPlatformResource() ? null
            : ResourcesPlugin.getWorkspace().getRoot().getProject(uri.segment(1));
    }

    private static final class Project
        implements IV8Project
    {
        private final IProject project;

        private final Configuration configuration;

        Project(IProject project)
        {
            this.project = project;
            Properties properties = new Properties();
            IFile file = project.getFile("configuration.properties"); //$NON-NLS-1$
            if (file.exists())
            {
                try (InputStream in = file.getContents())
                {
                    properties.load(in);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
            configuration = Model.create(MdClassPackage.eINSTANCE, "Configuration"); //$NON-NLS-1$
            Model.set(configuration, "name", project.getName()); //$NON-NLS-1$
            Model.set(configuration, "scriptVariant", //$NON-NLS-1$
                ScriptVariant.valueOf(properties.getProperty("scriptVariant", "ENGLISH"))); //$NON-NLS-1$ //$NON-NLS-2$
            String defaultLanguage = properties.getProperty("defaultLanguage", "en"); //$NON-NLS-1$ //$NON-NLS-2$
            for (String code : properties.getProperty("languages", defaultLanguage).split(",")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                Language language = Model.create(MdClassPackage.eINSTANCE, "Language"); //$NON-NLS-1$
                Model.set(language, "name", code.trim()); //$NON-NLS-1$
                Model.set(language, "languageCode", code.trim()); //$NON-NLS-1$
                configuration.getLanguages().add(language);
                if (code.trim().equals(defaultLanguage))
                    Model.set(configuration, "defaultLanguage", language); //$NON-NLS-1$
            }
            readObjects(project);
            Resource resource = new ResourceImpl(URI.createPlatformResourceURI(
                project.getName() + "/src/Configuration/Configuration.mdo", true)); //$NON-NLS-1$
            new ResourceSetImpl().getResources().add(resource);
            resource.getContents().add(configuration);
        }

        private void readObjects(IProject project)
        {
            try
            {
                IFolder src = project.getFolder("src"); //$NON-NLS-1$
                for (IResource kind : src.exists() ? src.members() : new IResource[0])
                {
                    EStructuralFeature feature = configuration.eClass()
                        .getEStructuralFeature(Character.toLowerCase(kind.getName().charAt(0)) + kind.getName().substring(1));
                    if (!(feature instanceof EReference) || !(kind instanceof IFolder))
                        continue;
                    for (IResource folder : ((IFolder)kind).members())
                    {
                        EReference reference = (EReference)feature;
                        MdObject object = (MdObject)EcoreUtil.create(reference.getEReferenceType());
                        Model.set(object, "name", folder.getName()); //$NON-NLS-1$
                        EStructuralFeature module = object.eClass().getEStructuralFeature("module"); //$NON-NLS-1$
                        if (module == null)
                            module = object.eClass().getEStructuralFeature("managerModule"); //$NON-NLS-1$
                        if (module != null && (module.getName().equals("module") //$NON-NLS-1$
                            || project.getFile(folder.getProjectRelativePath().append("ManagerModule.bsl")).exists())) //$NON-NLS-1$
                        {
                            EObject proxy = Model.create(BslPackage.eINSTANCE, "Module"); //$NON-NLS-1$
                            ((InternalEObject)proxy).eSetProxyURI(URI.createPlatformResourceURI(folder.getFullPath()
                                + (module.getName().equals("module") ? "/Module.bsl" : "/ManagerModule.bsl"), true) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                .appendFragment("/0")); //$NON-NLS-1$
                            object.eSet(module, proxy);
                        }
                        for (String produced : List.of("Ref", "Object")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            // the types of the object, as the platform names them: CatalogRef.<Name>, ...
                            Type base = Platform.type(object.eClass().getName() + produced);
                            if (base == null)
                                continue;
                            Type type = Platform.create("Type", base.getName() + "." + object.getName(), //$NON-NLS-1$ //$NON-NLS-2$
                                base.getNameRu() + "." + object.getName()); //$NON-NLS-1$
                            type.setParentType(base);
                            Model.list(object, "producedTypes").add(type); //$NON-NLS-1$
                        }
                        IFolder forms = folder instanceof IFolder ? ((IFolder)folder).getFolder("Forms") : null; //$NON-NLS-1$
                        for (IResource formFolder : forms != null && forms.exists() ? forms.members() : new IResource[0])
                        {
                            AbstractForm form = Model.create(MdClassPackage.eINSTANCE, "Form"); //$NON-NLS-1$
                            Model.set(form, "name", formFolder.getName()); //$NON-NLS-1$
                            // the stand-in's form has no layout of its own: it stands for it
                            Model.set(form, "mdForm", form); //$NON-NLS-1$
                            Model.list(object, "forms").add(form); //$NON-NLS-1$
                        }
                        readNested(object, folder);
                        Model.list(configuration, feature.getName()).add(object);
                    }
                }
            }
            catch (CoreException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the tables, cubes and dimension tables the object holds, each the folder
         * {@code <Kinds>/<Name>} of its folder.
         */
        private static void readNested(EObject object, IResource folder) throws CoreException
        {
            for (String kinds : List.of("Tables", "Cubes", "DimensionTables")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
                EStructuralFeature feature = object.eClass().getEStructuralFeature(Character.toLowerCase(kinds.charAt(0)) + kinds.substring(1));
                IFolder nested = folder instanceof IFolder ? ((IFolder)folder).getFolder(kinds) : null;
                for (IResource member : feature != null && nested != null && nested.exists() ? nested.members() : new IResource[0])
                {
                    MdObject child = (MdObject)EcoreUtil.create(((EReference)feature).getEReferenceType());
                    Model.set(child, "name", member.getName()); //$NON-NLS-1$
                    Model.list(object, feature.getName()).add(child);
                    readNested(child, member);
                }
            }
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public Language getDefaultLanguage()
        {
            return configuration.getDefaultLanguage();
        }

        @Override
        public ScriptVariant getScriptVariant()
        {
            return configuration.getScriptVariant();
        }
    }
}
