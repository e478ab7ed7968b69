package com._1c.g5.v8.dt.dcs.parameters.output;

import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameter;
import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameterCollection;
import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameters;
import com._1c.g5.v8.dt.dcs.parameters.DcsParameterName;
import com._1c.g5.v8.dt.dcs.path.DcsPath;
import com._1c.g5.v8.dt.dcs.path.DcsPathException;
import com._1c.g5.v8.dt.platform.version.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE: the output parameters of data composition (how a report is laid
 * out), English and Russian, a small table: groups of parameters, each with its sub-parameters,
 * and simple parameters. The names are the same for every version and interface locale.
 */
public class DcsOutputParameters
{
    /** One parameter a line: {@code English Russian}, then its sub-parameters after {@code |}. */
    private static final String[] PARAMETERS = {
        "TitleGroup ГруппаЗаголовок | Title Заголовок, TitleOutput ВыводитьЗаголовок", //$NON-NLS-1$
        "OutputGroup ГруппаВывод | DataParametersOutput ВыводитьПараметрыДанных, FilterOutput ВыводитьОтбор", //$NON-NLS-1$
        "PlacementGroup ГруппаРасположение | GroupFieldsPlacement РасположениеПолейГруппировки, " //$NON-NLS-1$
            + "HorizontalOverallPlacement ГоризонтальноеРасположениеОбщихИтогов, " //$NON-NLS-1$
            + "VerticalOverallPlacement ВертикальноеРасположениеОбщихИтогов", //$NON-NLS-1$
        "AppearanceTemplate МакетОформления", //$NON-NLS-1$
        "ResourcesAutoPosition АвтоПозицияРесурсов" }; //$NON-NLS-1$

    private final Version version;

    private final String locale;

    /**
     * @param version the platform version
     * @param locale the code of the interface language of the parameters' titles
     */
    public DcsOutputParameters(Version version, String locale)
    {
        this.version = version;
        this.locale = locale;
    }

    /**
     * @return the output parameters
     * @throws DcsPathException if a parameter's data path can't be read
     */
    public DcsAvailableParameters getAvailableParameters() throws DcsPathException
    {
        List<DcsAvailableParameter> parameters = new ArrayList<>();
        for (String line : PARAMETERS)
        {
            String[] parts = line.split("\\|"); //$NON-NLS-1$
            String[] names = parts[0].trim().split(" "); //$NON-NLS-1$
            List<DcsAvailableParameter> subParameters = new ArrayList<>();
            if (parts.length > 1)
                for (String sub : parts[1].split(",")) //$NON-NLS-1$
                {
                    String[] subNames = sub.trim().split(" "); //$NON-NLS-1$
                    subParameters.add(parameter(names[0] + "." + subNames[0], names[1] + "." + subNames[1], //$NON-NLS-1$ //$NON-NLS-2$
                        List.of()));
                }
            parameters.add(parameter(names[0], names[1], subParameters));
        }
        return new DcsAvailableParameters(new DcsAvailableParameterCollection(parameters));
    }

    private static DcsAvailableParameter parameter(String path, String pathRu, List<DcsAvailableParameter> subParameters)
        throws DcsPathException
    {
        return new DcsAvailableParameter(
            new DcsParameterName[] { new DcsParameterName(DcsPath.parse(path)), new DcsParameterName(DcsPath.parse(pathRu)) },
            new DcsAvailableParameterCollection(subParameters));
    }

    @Override
    public String toString()
    {
        return "DcsOutputParameters " + version + " " + locale; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
