package com._1c.g5.v8.dt.bsl.resource;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleType;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.Type;
import com.google.inject.Singleton;

import host.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE: the events that the methods of a form module handle. A form's
 * handlers are the methods named as the form's events.
 */
@Singleton
public class BslEventsService
{
    /** @return the events each method of the module handles, by the method's name */
    public Map<CaseInsensitiveString, List<EObject>> getEventHandlers(Module module)
    {
        Map<CaseInsensitiveString, List<EObject>> handlers = new HashMap<>();
        Type form = Platform.type("ClientApplicationForm"); //$NON-NLS-1$
        if (module.getModuleType() != ModuleType.FORM_MODULE || form == null)
            return handlers;
        for (Method method : module.allMethods())
        {
            for (Event event : form.allEvents())
            {
                if (method.getName().equalsIgnoreCase(event.getName()) || method.getName().equalsIgnoreCase(event.getNameRu()))
                    handlers.computeIfAbsent(new CaseInsensitiveString(method.getName()), n -> new ArrayList<>()).add(event);
            }
        }
        return handlers;
    }
}
