package com._1c.g5.v8.dt.md;

import com._1c.g5.v8.dt.metadata.mdclass.MdObject;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Stand-in for the host IDE: the fully qualified names of metadata objects, such as
 * {@code Catalog.Goods} and {@code Справочник.Goods}.
 */
public final class MdUtil
{
    /** The Russian names of the kinds of metadata objects. */
    private static final Map<String, String> KINDS_RU = Map.ofEntries(Map.entry("Catalog", "Справочник"), //$NON-NLS-1$ //$NON-NLS-2$
        Map.entry("Document", "Документ"), Map.entry("DataProcessor", "Обработка"), Map.entry("Report", "Отчет"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Map.entry("Enum", "Перечисление"), Map.entry("DocumentJournal", "ЖурналДокументов"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("InformationRegister", "РегистрСведений"), Map.entry("AccumulationRegister", "РегистрНакопления"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("AccountingRegister", "РегистрБухгалтерии"), Map.entry("CalculationRegister", "РегистрРасчета"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("BusinessProcess", "БизнесПроцесс"), Map.entry("Task", "Задача"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("ChartOfCharacteristicTypes", "ПланВидовХарактеристик"), Map.entry("ChartOfAccounts", "ПланСчетов"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("ChartOfCalculationTypes", "ПланВидовРасчета"), Map.entry("ExchangePlan", "ПланОбмена"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("ExternalDataSource", "ВнешнийИсточникДанных"), Map.entry("Constant", "Константа"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("SettingsStorage", "ХранилищеНастроек"), Map.entry("FilterCriterion", "КритерийОтбора"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map.entry("CommonModule", "ОбщийМодуль"), Map.entry("Table", "Таблица"), Map.entry("Cube", "Куб"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Map.entry("DimensionTable", "ТаблицаИзмерения"), Map.entry("Form", "Форма")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private MdUtil()
    {
    }

    /** @return the name of the object's kind and the names of it and its containers, in English */
    public static QualifiedName getFullyQualifiedName(MdObject object)
    {
        return name(object, false);
    }

    /** @return the name of the object's kind and the names of it and its containers, in Russian */
    public static QualifiedName getFullyQualifiedNameRu(MdObject object)
    {
        return name(object, true);
    }

    /** @return the Russian name of a kind of metadata objects, or null */
    public static String getKindRu(String kind)
    {
        return KINDS_RU.get(kind);
    }

    private static QualifiedName name(MdObject object, boolean russian)
    {
        String kind = object.eClass().getName();
        QualifiedName name = QualifiedName.create(russian ? KINDS_RU.getOrDefault(kind, kind) : kind, object.getName());
        EObject container = object.eContainer();
        return container instanceof MdObject && container.eContainer() != null
            ? name((MdObject)container, russian).append(name) : name;
    }
}
