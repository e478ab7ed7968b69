package com.e1c.langtool.v8.dt.translator;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.Pair;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Translates the name of a platform object, which has an English and a Russian name: its name in
 * the script variant of the source project and its name in the translated project's.
 */
public class DuallyNamedElementNameProvider
    implements INamedEObjectNameProviderDelegate
{
    private final IV8ProjectManager v8ProjectManager;

    @Inject
    public DuallyNamedElementNameProvider(IV8ProjectManager v8ProjectManager)
    {
        this.v8ProjectManager = v8ProjectManager;
    }

    @Override
    public Pair<String, String> getTranslatedName(EObject object, IProjectTranslationProvider translationProvider)
    {
        if (!(object instanceof DuallyNamedElement))
            return null;
        return new Pair<>(getName(object),
            name((DuallyNamedElement)object, translationProvider.getProject().getScriptVariant()));
    }

    /** @return the name in the script variant of the source project */
    @Override
    public String getName(EObject object)
    {
        if (!(object instanceof DuallyNamedElement))
            return null;
        IV8Project project = v8ProjectManager.getProject(object);
        return name((DuallyNamedElement)object, project == null ? ScriptVariant.ENGLISH : project.getScriptVariant());
    }

    private static String name(DuallyNamedElement element, ScriptVariant variant)
    {
        return variant == ScriptVariant.RUSSIAN && element.getNameRu() != null ? element.getNameRu() : element.getName();
    }

    @Override
    public Collection<EClass> getSupportEClass()
    {
        return List.of(McorePackage.Literals.DUALLY_NAMED_ELEMENT);
    }
}
