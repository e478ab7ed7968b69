package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: IfPreprocessor of the BSL language model.
 */
public interface IfPreprocessor
    extends Preprocessor
{
    default String getCondition()
    {
        return Model.get(this, "condition"); //$NON-NLS-1$
    }

    default PreprocessorItem getItem()
    {
        return Model.get(this, "item"); //$NON-NLS-1$
    }

    default EList<PreprocessorItem> getElsIfItems()
    {
        return Model.get(this, "elsIfItems"); //$NON-NLS-1$
    }

    default PreprocessorItem getElseItem()
    {
        return Model.get(this, "elseItem"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements IfPreprocessor
    {
    }
}
