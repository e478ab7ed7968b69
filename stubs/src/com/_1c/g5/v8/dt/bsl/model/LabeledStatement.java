package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: LabeledStatement of the BSL language model.
 */
public interface LabeledStatement
    extends Statement
{
    default EList<Label> getLabels()
    {
        return Model.get(this, "labels"); //$NON-NLS-1$
    }

    default Statement getStatement()
    {
        return Model.get(this, "statement"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements LabeledStatement
    {
    }
}
