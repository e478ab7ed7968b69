package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Environmental;
import host.Model;
import org.eclipse.emf.common.util.EList;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Stand-in for the host IDE: Module of the BSL language model.
 */
public interface Module
    extends Block, Environmental
{
    default ModuleType getModuleType()
    {
        return Model.get(this, "moduleType"); //$NON-NLS-1$
    }

    default String getUniqueName()
    {
        return Model.get(this, "uniqueName"); //$NON-NLS-1$
    }

    default ContextDef getContextDef()
    {
        return Model.get(this, "contextDef"); //$NON-NLS-1$
    }

    default EList<DeclareStatement> getDeclareStatements()
    {
        return Model.get(this, "declareStatements"); //$NON-NLS-1$
    }

    default EList<ImplicitVariable> getImplicitVariables()
    {
        return Model.get(this, "implicitVariables"); //$NON-NLS-1$
    }

    default EList<Pragma> getDefaultPragmas()
    {
        return Model.get(this, "defaultPragmas"); //$NON-NLS-1$
    }

    default EList<Preprocessor> getPreprocessors()
    {
        return Model.get(this, "preprocessors"); //$NON-NLS-1$
    }

    default EList<Method> getMethods()
    {
        return Model.get(this, "methods"); //$NON-NLS-1$
    }

    default EList<Statement> getStatements()
    {
        return Model.get(this, "statements"); //$NON-NLS-1$
    }

    /** @return the module's methods, also those inside preprocessor constructs */
    default List<Method> allMethods()
    {
        return EcoreUtil2.eAllOfType(this, Method.class);
    }

    /** @return the module's variable declarations, also those inside preprocessor constructs */
    default List<DeclareStatement> allDeclareStatements()
    {
        List<DeclareStatement> all = new ArrayList<>();
        getDeclareStatements().forEach(all::add);
        EcoreUtil2.eAllOfType(this, PreprocessorItemDeclareStatement.class)
            .forEach(item -> all.addAll(item.getDeclareStatements()));
        return all;
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Module
    {
    }
}
