package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.NamedElement;
import host.Model;
import org.eclipse.emf.common.util.EList;
import java.util.List;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Stand-in for the host IDE: Method of the BSL language model.
 */
public interface Method
    extends Block, NamedElement, Environmental
{
    default String getUniqueName()
    {
        return Model.get(this, "uniqueName"); //$NON-NLS-1$
    }

    default boolean isEvent()
    {
        return Model.get(this, "event"); //$NON-NLS-1$
    }

    default boolean isExport()
    {
        return Model.get(this, "export"); //$NON-NLS-1$
    }

    default boolean isAsync()
    {
        return Model.get(this, "async"); //$NON-NLS-1$
    }

    default EList<Pragma> getPragmas()
    {
        return Model.get(this, "pragmas"); //$NON-NLS-1$
    }

    default EList<FormalParam> getFormalParams()
    {
        return Model.get(this, "formalParams"); //$NON-NLS-1$
    }

    default EList<DeclareStatement> getDeclareStatements()
    {
        return Model.get(this, "declareStatements"); //$NON-NLS-1$
    }

    default EList<ImplicitVariable> getImplicitVariables()
    {
        return Model.get(this, "implicitVariables"); //$NON-NLS-1$
    }

    default EList<Statement> getStatements()
    {
        return Model.get(this, "statements"); //$NON-NLS-1$
    }

    /** @return the method's variable declarations, also those inside preprocessor constructs */
    default List<DeclareStatement> allDeclareStatements()
    {
        return EcoreUtil2.eAllOfType(this, DeclareStatement.class);
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Method
    {
    }
}
