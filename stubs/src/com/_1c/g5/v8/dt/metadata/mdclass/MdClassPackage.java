/*
 * Builds the configuration metadata package when the class loads, from one-line class descriptions
 * passed to Model.Pkg, and fetches each literal by name through Model.literal. The host IDE's
 * package is generated EMF code with many more classes and features. Here only the classes,
 * features and single ScriptVariant enum listed in the constructor exist, so code that names any
 * other metadata kind finds nothing in this stub.
 */
package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Stand-in for the host IDE: the EMF package of the configuration metadata model, built in code (see {@link Model}).
 */
public interface MdClassPackage
    extends EPackage
{
    MdClassPackage eINSTANCE = new Impl();

    /**
     * The classes and features that callers name.
     */
    interface Literals
    {
        EClass MD_OBJECT = Model.literal(eINSTANCE, "MdObject"); //$NON-NLS-1$

        EClass COMMON_MODULE = Model.literal(eINSTANCE, "CommonModule"); //$NON-NLS-1$

        EClass CATALOG = Model.literal(eINSTANCE, "Catalog"); //$NON-NLS-1$

        EClass DOCUMENT = Model.literal(eINSTANCE, "Document"); //$NON-NLS-1$

        EClass BUSINESS_PROCESS = Model.literal(eINSTANCE, "BusinessProcess"); //$NON-NLS-1$

        EClass TASK = Model.literal(eINSTANCE, "Task"); //$NON-NLS-1$

        EClass CHART_OF_CHARACTERISTIC_TYPES = Model.literal(eINSTANCE, "ChartOfCharacteristicTypes"); //$NON-NLS-1$

        EClass CHART_OF_ACCOUNTS = Model.literal(eINSTANCE, "ChartOfAccounts"); //$NON-NLS-1$

        EClass CHART_OF_CALCULATION_TYPES = Model.literal(eINSTANCE, "ChartOfCalculationTypes"); //$NON-NLS-1$

        EClass EXCHANGE_PLAN = Model.literal(eINSTANCE, "ExchangePlan"); //$NON-NLS-1$

        EClass DATA_PROCESSOR = Model.literal(eINSTANCE, "DataProcessor"); //$NON-NLS-1$

        EClass REPORT = Model.literal(eINSTANCE, "Report"); //$NON-NLS-1$

        EClass ENUM = Model.literal(eINSTANCE, "Enum"); //$NON-NLS-1$

        EClass DOCUMENT_JOURNAL = Model.literal(eINSTANCE, "DocumentJournal"); //$NON-NLS-1$

        EClass INFORMATION_REGISTER = Model.literal(eINSTANCE, "InformationRegister"); //$NON-NLS-1$

        EClass ACCUMULATION_REGISTER = Model.literal(eINSTANCE, "AccumulationRegister"); //$NON-NLS-1$

        EClass ACCOUNTING_REGISTER = Model.literal(eINSTANCE, "AccountingRegister"); //$NON-NLS-1$

        EClass CALCULATION_REGISTER = Model.literal(eINSTANCE, "CalculationRegister"); //$NON-NLS-1$

        EClass CONSTANT = Model.literal(eINSTANCE, "Constant"); //$NON-NLS-1$

        EClass SETTINGS_STORAGE = Model.literal(eINSTANCE, "SettingsStorage"); //$NON-NLS-1$

        EClass FILTER_CRITERION = Model.literal(eINSTANCE, "FilterCriterion"); //$NON-NLS-1$

        EClass CUBE = Model.literal(eINSTANCE, "Cube"); //$NON-NLS-1$

        EClass TABLE = Model.literal(eINSTANCE, "Table"); //$NON-NLS-1$

        EClass DIMENSION_TABLE = Model.literal(eINSTANCE, "DimensionTable"); //$NON-NLS-1$

        EClass EXTERNAL_DATA_PROCESSOR = Model.literal(eINSTANCE, "ExternalDataProcessor"); //$NON-NLS-1$

        EClass EXTERNAL_REPORT = Model.literal(eINSTANCE, "ExternalReport"); //$NON-NLS-1$

        EReference CONFIGURATION__CATALOGS = Model.literal(eINSTANCE, "Configuration.catalogs"); //$NON-NLS-1$

        EReference CONFIGURATION__DOCUMENTS = Model.literal(eINSTANCE, "Configuration.documents"); //$NON-NLS-1$

        EReference CONFIGURATION__DATA_PROCESSORS = Model.literal(eINSTANCE, "Configuration.dataProcessors"); //$NON-NLS-1$

        EReference CONFIGURATION__REPORTS = Model.literal(eINSTANCE, "Configuration.reports"); //$NON-NLS-1$

        EReference CONFIGURATION__ENUMS = Model.literal(eINSTANCE, "Configuration.enums"); //$NON-NLS-1$

        EReference CONFIGURATION__DOCUMENT_JOURNALS = Model.literal(eINSTANCE, "Configuration.documentJournals"); //$NON-NLS-1$

        EReference CONFIGURATION__INFORMATION_REGISTERS = Model.literal(eINSTANCE, "Configuration.informationRegisters"); //$NON-NLS-1$

        EReference CONFIGURATION__ACCUMULATION_REGISTERS = Model.literal(eINSTANCE, "Configuration.accumulationRegisters"); //$NON-NLS-1$

        EReference CONFIGURATION__ACCOUNTING_REGISTERS = Model.literal(eINSTANCE, "Configuration.accountingRegisters"); //$NON-NLS-1$

        EReference CONFIGURATION__CALCULATION_REGISTERS = Model.literal(eINSTANCE, "Configuration.calculationRegisters"); //$NON-NLS-1$

        EReference CONFIGURATION__BUSINESS_PROCESSES = Model.literal(eINSTANCE, "Configuration.businessProcesses"); //$NON-NLS-1$

        EReference CONFIGURATION__TASKS = Model.literal(eINSTANCE, "Configuration.tasks"); //$NON-NLS-1$

        EReference CONFIGURATION__CHARTS_OF_CHARACTERISTIC_TYPES = Model.literal(eINSTANCE, "Configuration.chartsOfCharacteristicTypes"); //$NON-NLS-1$

        EReference CONFIGURATION__CHARTS_OF_ACCOUNTS = Model.literal(eINSTANCE, "Configuration.chartsOfAccounts"); //$NON-NLS-1$

        EReference CONFIGURATION__CHARTS_OF_CALCULATION_TYPES = Model.literal(eINSTANCE, "Configuration.chartsOfCalculationTypes"); //$NON-NLS-1$

        EReference CONFIGURATION__EXCHANGE_PLANS = Model.literal(eINSTANCE, "Configuration.exchangePlans"); //$NON-NLS-1$

        EReference CONFIGURATION__EXTERNAL_DATA_SOURCES = Model.literal(eINSTANCE, "Configuration.externalDataSources"); //$NON-NLS-1$

        EReference CONFIGURATION__CONSTANTS = Model.literal(eINSTANCE, "Configuration.constants"); //$NON-NLS-1$

        EReference CONFIGURATION__SETTINGS_STORAGES = Model.literal(eINSTANCE, "Configuration.settingsStorages"); //$NON-NLS-1$

        EReference CONFIGURATION__FILTER_CRITERIA = Model.literal(eINSTANCE, "Configuration.filterCriteria"); //$NON-NLS-1$

        EReference CONFIGURATION__COMMON_MODULES = Model.literal(eINSTANCE, "Configuration.commonModules"); //$NON-NLS-1$

        EReference BASIC_DB_OBJECT__MANAGER_MODULE = Model.literal(eINSTANCE, "BasicDbObject.managerModule"); //$NON-NLS-1$

        EReference DATA_PROCESSOR__MANAGER_MODULE = Model.literal(eINSTANCE, "DataProcessor.managerModule"); //$NON-NLS-1$

        EReference REPORT__MANAGER_MODULE = Model.literal(eINSTANCE, "Report.managerModule"); //$NON-NLS-1$

        EReference ENUM__MANAGER_MODULE = Model.literal(eINSTANCE, "Enum.managerModule"); //$NON-NLS-1$

        EReference DOCUMENT_JOURNAL__MANAGER_MODULE = Model.literal(eINSTANCE, "DocumentJournal.managerModule"); //$NON-NLS-1$

        EReference INFORMATION_REGISTER__MANAGER_MODULE = Model.literal(eINSTANCE, "InformationRegister.managerModule"); //$NON-NLS-1$

        EReference ACCUMULATION_REGISTER__MANAGER_MODULE = Model.literal(eINSTANCE, "AccumulationRegister.managerModule"); //$NON-NLS-1$

        EReference ACCOUNTING_REGISTER__MANAGER_MODULE = Model.literal(eINSTANCE, "AccountingRegister.managerModule"); //$NON-NLS-1$

        EReference CALCULATION_REGISTER__MANAGER_MODULE = Model.literal(eINSTANCE, "CalculationRegister.managerModule"); //$NON-NLS-1$

        EReference CONSTANT__MANAGER_MODULE = Model.literal(eINSTANCE, "Constant.managerModule"); //$NON-NLS-1$

        EReference SETTINGS_STORAGE__MANAGER_MODULE = Model.literal(eINSTANCE, "SettingsStorage.managerModule"); //$NON-NLS-1$

        EReference FILTER_CRITERION__MANAGER_MODULE = Model.literal(eINSTANCE, "FilterCriterion.managerModule"); //$NON-NLS-1$

        EReference CUBE__MANAGER_MODULE = Model.literal(eINSTANCE, "Cube.managerModule"); //$NON-NLS-1$

        EReference TABLE__MANAGER_MODULE = Model.literal(eINSTANCE, "Table.managerModule"); //$NON-NLS-1$

        EReference DIMENSION_TABLE__MANAGER_MODULE = Model.literal(eINSTANCE, "DimensionTable.managerModule"); //$NON-NLS-1$

        EReference COMMON_MODULE__MODULE = Model.literal(eINSTANCE, "CommonModule.module"); //$NON-NLS-1$

        EReference EXTERNAL_DATA_SOURCE__TABLES = Model.literal(eINSTANCE, "ExternalDataSource.tables"); //$NON-NLS-1$

        EReference EXTERNAL_DATA_SOURCE__CUBES = Model.literal(eINSTANCE, "ExternalDataSource.cubes"); //$NON-NLS-1$

        EReference CUBE__DIMENSION_TABLES = Model.literal(eINSTANCE, "Cube.dimensionTables"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements MdClassPackage
    {
        Impl()
        {
            super("md", "com._1c.g5.v8.dt.metadata.mdclass", //$NON-NLS-1$ //$NON-NLS-2$
            "MdObject : mcore.NamedElement | producedTypes* mcore.Type; forms* AbstractForm",
            "Language : MdObject | languageCode String",
            "BasicDbObject : MdObject | managerModule -> EObject",
            "Catalog : BasicDbObject",
            "Document : BasicDbObject",
            "BusinessProcess : BasicDbObject",
            "Task : BasicDbObject",
            "ChartOfCharacteristicTypes : BasicDbObject",
            "ChartOfAccounts : BasicDbObject",
            "ChartOfCalculationTypes : BasicDbObject",
            "ExchangePlan : BasicDbObject",
            "DataProcessor : MdObject | managerModule -> EObject",
            "Report : MdObject | managerModule -> EObject",
            "Enum : MdObject | managerModule -> EObject",
            "DocumentJournal : MdObject | managerModule -> EObject",
            "InformationRegister : MdObject | managerModule -> EObject",
            "AccumulationRegister : MdObject | managerModule -> EObject",
            "AccountingRegister : MdObject | managerModule -> EObject",
            "CalculationRegister : MdObject | managerModule -> EObject",
            "Constant : MdObject | managerModule -> EObject",
            "SettingsStorage : MdObject | managerModule -> EObject",
            "FilterCriterion : MdObject | managerModule -> EObject",
            "Cube : MdObject | managerModule -> EObject; dimensionTables* DimensionTable",
            "Table : MdObject | managerModule -> EObject",
            "DimensionTable : MdObject | managerModule -> EObject",
            "ExternalDataSource : MdObject | tables* Table; cubes* Cube",
            "ExternalDataProcessor : MdObject",
            "ExternalReport : MdObject",
            "CommonModule : MdObject | module -> EObject",
            "AbstractForm : MdObject | mdForm -> MdObject",
            "Form : AbstractForm",
            "Configuration : MdObject | defaultLanguage -> Language; languages* Language; scriptVariant ScriptVariant; catalogs* Catalog; documents* Document; dataProcessors* DataProcessor; reports* Report; enums* Enum; documentJournals* DocumentJournal; informationRegisters* InformationRegister; accumulationRegisters* AccumulationRegister; accountingRegisters* AccountingRegister; calculationRegisters* CalculationRegister; businessProcesses* BusinessProcess; tasks* Task; chartsOfCharacteristicTypes* ChartOfCharacteristicTypes; chartsOfAccounts* ChartOfAccounts; chartsOfCalculationTypes* ChartOfCalculationTypes; exchangePlans* ExchangePlan; externalDataSources* ExternalDataSource; constants* Constant; settingsStorages* SettingsStorage; filterCriteria* FilterCriterion; commonModules* CommonModule",
            "enum ScriptVariant ENGLISH RUSSIAN");
        }
    }
}
