package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.dt.mcore.NamedElement;
import host.Model;

/**
 * Stand-in for the host IDE: RegionPreprocessor of the BSL language model.
 */
public interface RegionPreprocessor
    extends Preprocessor, NamedElement
{
    default PreprocessorItem getItem()
    {
        return Model.get(this, "item"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements RegionPreprocessor
    {
    }
}
