package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import java.util.List;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Stand-in for the host IDE: Function of the BSL language model.
 */
public interface Function
    extends Method
{

    /** @return every statement of the function, also the nested ones */
    default List<Statement> allStatements()
    {
        return EcoreUtil2.eAllOfType(this, Statement.class);
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Function
    {
    }
}
