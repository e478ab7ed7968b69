package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host IDE: Configuration of the configuration metadata model.
 */
public interface Configuration
    extends MdObject
{
    default Language getDefaultLanguage()
    {
        return Model.get(this, "defaultLanguage"); //$NON-NLS-1$
    }

    default EList<Language> getLanguages()
    {
        return Model.get(this, "languages"); //$NON-NLS-1$
    }

    default ScriptVariant getScriptVariant()
    {
        return Model.get(this, "scriptVariant"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements Configuration
    {
    }
}
