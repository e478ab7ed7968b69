package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.mcore.NamedElement;

/**
 * Stand-in for the host IDE: MdObject of the configuration metadata model.
 */
public interface MdObject
    extends NamedElement, IBmObject
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements MdObject
    {
    }
}
