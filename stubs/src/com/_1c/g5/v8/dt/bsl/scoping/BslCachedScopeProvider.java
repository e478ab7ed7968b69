package com._1c.g5.v8.dt.bsl.scoping;

import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.VariablesScopeSpec;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.platform.version.Version;
import com.google.inject.Singleton;

import host.Host;
import host.Model;
import host.Platform;
import host.V8Projects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.scoping.impl.SimpleScope;

/**
 * Stand-in for the host IDE: the scopes of names in BSL modules. The scope of the types of a type
 * description holds the platform's types by their English and Russian names (ignoring case), and
 * the types of the project's metadata objects ({@code CatalogRef.<Name>}, ...); the
 * scope of the variables of a {@link VariablesScopeSpec} holds the variables and parameters of its
 * method and the variables of its module; the scope of a reference to metadata objects holds the
 * project's objects of its kind by their full names ({@code Catalog.<Name>}, ...); no other
 * reference is scoped here, since the reader links names while it reads.
 */
@Singleton
public class BslCachedScopeProvider
    implements IScopeProvider
{
    @Override
    public IScope getScope(EObject context, EReference reference)
    {
        if (reference == McorePackage.Literals.TYPE_DESCRIPTION__TYPES)
        {
            List<IEObjectDescription> types = new ArrayList<>();
            for (IEObjectDescription type : Platform.provider(McorePackage.Literals.TYPE_ITEM, Version.LATEST)
                .getEObjectDescriptions(null))
            {
                TypeItem item = (TypeItem)type.getEObjectOrProxy();
                types.add(EObjectDescription.create(item.getName(), item));
                if (item.getNameRu() != null)
                    types.add(EObjectDescription.create(item.getNameRu(), item));
            }
            Configuration configuration = Host.service(IConfigurationProvider.class).getConfiguration(context);
            for (EObject object : configuration == null ? List.<EObject> of() : configuration.eContents())
            {
                for (Type type : object instanceof MdObject ? Model.<List<Type>> get(object, "producedTypes") : List.<Type> of()) //$NON-NLS-1$
                {
                    types.add(EObjectDescription.create(QualifiedName.create(type.getName().split("\\.")), type)); //$NON-NLS-1$
                    types.add(EObjectDescription.create(QualifiedName.create(type.getNameRu().split("\\.")), type)); //$NON-NLS-1$
                }
            }
            return new SimpleScope(types, true);
        }
        if (MdClassPackage.Literals.MD_OBJECT.isSuperTypeOf(reference.getEReferenceType()))
        {
            IProject project = V8Projects.project(context);
            return project == null ? IScope.NULLSCOPE : new SimpleScope(Host.service(IBmEmfIndexManager.class)
                .getEmfIndexProvider(project).getEObjectIndexByType(reference.getEReferenceType(), List.of()), true);
        }
        if (!(context instanceof VariablesScopeSpec) || reference != BslPackage.Literals.VARIABLES_SCOPE_SPEC__VARIABLE_REF)
            return IScope.NULLSCOPE;
        List<Variable> variables = new ArrayList<>();
        Method method = ((VariablesScopeSpec)context).getMethod();
        if (method != null)
            variables.addAll(EcoreUtil2.eAllOfType(method, Variable.class));
        Module module = ((VariablesScopeSpec)context).getModule();
        if (module != null)
            module.allDeclareStatements().forEach(declare -> variables.addAll(declare.getVariables()));
        return Scopes.scopeFor(variables, variable -> QualifiedName.create(variable.getName()), IScope.NULLSCOPE);
    }

    /** Drops the module's cached scopes. */
    public void clearScopes(Module module)
    {
        // scopes are computed when asked
    }
}
