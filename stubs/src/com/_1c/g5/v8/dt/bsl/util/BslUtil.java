package com._1c.g5.v8.dt.bsl.util;

import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.Event;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host IDE: helpers of BSL modules.
 */
public final class BslUtil
{
    private BslUtil()
    {
    }

    /** @return the events by their English and their Russian names */
    public static Map<CaseInsensitiveString, List<Event>> transformToMapOfEvent(Collection<Event> events)
    {
        Map<CaseInsensitiveString, List<Event>> map = new HashMap<>();
        for (Event event : events)
        {
            map.computeIfAbsent(new CaseInsensitiveString(event.getName()), n -> new ArrayList<>()).add(event);
            if (event.getNameRu() != null)
                map.computeIfAbsent(new CaseInsensitiveString(event.getNameRu()), n -> new ArrayList<>()).add(event);
        }
        return map;
    }

    /** @return whether the module's file is no plain text (a module stored without its source) */
    public static boolean isBinaryBslFile(BufferedInputStream inputStream, String fileName) throws IOException
    {
        for (int b = inputStream.read(), i = 0; b != -1 && i < 4096; b = inputStream.read(), i++)
        {
            if (b == 0)
                return true;
        }
        return false;
    }
}
