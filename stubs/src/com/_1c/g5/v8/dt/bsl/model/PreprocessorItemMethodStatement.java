package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: PreprocessorItemMethodStatement of the BSL language model.
 */
public interface PreprocessorItemMethodStatement
    extends PreprocessorItem
{
    default EList<Method> getMethods()
    {
        return Model.get(this, "methods"); //$NON-NLS-1$
    }

    default EList<Preprocessor> getPreprocessors()
    {
        return Model.get(this, "preprocessors"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements PreprocessorItemMethodStatement
    {
    }
}
