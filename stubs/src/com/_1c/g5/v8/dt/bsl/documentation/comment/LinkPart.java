package com._1c.g5.v8.dt.bsl.documentation.comment;

import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

/**
 * Stand-in for the host IDE: a link of a documentation comment ({@code See Catalog.Items}), whose
 * first segment may name a class of metadata objects.
 */
public class LinkPart
    extends TextPart
{
    private static final String[] CLASSES = ("Catalog Справочник catalogs Document Документ documents " //$NON-NLS-1$
        + "Enum Перечисление enums Constant Константа constants InformationRegister РегистрСведений " //$NON-NLS-1$
        + "informationRegisters AccumulationRegister РегистрНакопления accumulationRegisters Report Отчет " //$NON-NLS-1$
        + "reports DataProcessor Обработка dataProcessors CommonModule ОбщийМодуль commonModules").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    public LinkPart(IDescriptionPart parent, int offset, String text)
    {
        super(parent, 0, offset, text);
    }

    /**
     * @param russian whether to give the Russian names
     * @return the collections of the configuration by the name of their class of objects
     */
    public Map<CaseInsensitiveString, EReference> getMdObjectFirstSegment(boolean russian)
    {
        EClass configuration = (EClass)MdClassPackage.eINSTANCE.getEClassifier("Configuration"); //$NON-NLS-1$
        Map<CaseInsensitiveString, EReference> segments = new HashMap<>();
        for (int i = 0; i < CLASSES.length; i += 3)
            segments.put(new CaseInsensitiveString(CLASSES[russian ? i + 1 : i]),
                (EReference)configuration.getEStructuralFeature(CLASSES[i + 2]));
        return segments;
    }
}
