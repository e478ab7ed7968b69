package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

/**
 * Stand-in for the host IDE: Language of the configuration metadata model.
 */
public interface Language
    extends MdObject
{
    default String getLanguageCode()
    {
        return Model.get(this, "languageCode"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Language
    {
    }
}
