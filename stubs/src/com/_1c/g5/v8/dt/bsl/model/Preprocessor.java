package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: Preprocessor of the BSL language model.
 */
public interface Preprocessor
    extends EObject
{
    default PreprocessorItem getItemAfter()
    {
        return Model.get(this, "itemAfter"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Preprocessor
    {
    }
}
