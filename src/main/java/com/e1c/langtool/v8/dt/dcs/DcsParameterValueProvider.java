package com.e1c.langtool.v8.dt.dcs;

import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameter;
import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameterCollection;
import com._1c.g5.v8.dt.dcs.parameters.output.DcsOutputParameters;
import com._1c.g5.v8.dt.dcs.path.DcsPathException;
import com._1c.g5.v8.dt.platform.version.Version;
import com.google.inject.Singleton;

/**
 * The names of the data composition parameters in the other script variant: those of the output
 * parameters of the platform version, and of their sub-parameters, by their data paths or the last
 * names of them.
 */
@Singleton
public class DcsParameterValueProvider
{
    /**
     * @param typeName the name of the type whose parameter values hold the parameter
     * @return the parameter's name in the script variant, or null when it is no parameter of the
     *     type
     */
    public String getParameterName(String parameter, String typeName, Version version, boolean isRussian)
    {
        return getParameterName(parameter, version, isRussian);
    }

    /**
     * @param isRussian whether the Russian name is asked for, else the English one
     * @return the parameter's name in the script variant, or null when it is no output parameter
     */
    public String getParameterName(String parameter, Version version, boolean isRussian)
    {
        try
        {
            return find(new DcsOutputParameters(version, isRussian ? "ru" : "en").getAvailableParameters() //$NON-NLS-1$ //$NON-NLS-2$
                .getParameters(), parameter, isRussian);
        }
        catch (DcsPathException e)
        {
            return null;
        }
    }

    /** @return the last name of the data path */
    private static String last(String path)
    {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private static String find(DcsAvailableParameterCollection parameters, String parameter, boolean isRussian)
    {
        for (int i = 0; i < parameters.itemsCount(); i++)
        {
            DcsAvailableParameter item = parameters.getItemAt(i);
            String english = item.getName(0).getDataPath().toString();
            String russian = item.getName(1).getDataPath().toString();
            String name = isRussian ? russian : english;
            if (parameter.equalsIgnoreCase(english) || parameter.equalsIgnoreCase(russian))
                return name;
            if (parameter.equalsIgnoreCase(last(english)) || parameter.equalsIgnoreCase(last(russian)))
                return last(name);
            String sub = find(item.getSubParameters(), parameter, isRussian);
            if (sub != null)
                return sub;
        }
        return null;
    }
}
