package com._1c.g5.v8.dt.bsl.contextdef;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.mcore.Event;

import java.util.Collection;

/**
 * Stand-in for the host IDE: the context of BSL modules.
 */
public interface IBslModuleContextDefService
{
    /** @return the events of the object the module belongs to, whose handlers it may have */
    Collection<Event> getModuleEvents(Module module);
}
