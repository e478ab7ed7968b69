/*
 * Holds fixed lookup tables of built-in form names, each in an English and a Russian spelling.
 * Metadata object kinds, given as EClass values, map to the arrays of form names each kind has.
 * Separate maps turn a lowercased form name into the name of a structural feature: a default-form
 * reference, a configuration storage, or the load or save form of a settings storage. All tables
 * are built once when the class is initialized and are only read afterwards. The public methods
 * are direct lookups, so the caller must prepare keys, such as lowercasing form names.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * Has only static members and keeps no instance state; every method reads the constant tables
 * below.
 */
class DefaultFormsNameProvider
{

	// @formatter:off
	private static final String FOLDER_FORM_RU                                = "ФормаГруппы"; //$NON-NLS-1$
	/**
	 * Each English constant has a Russian counterpart, and both spellings appear together in the
	 * arrays and maps below, so a change to one spelling needs the matching change to its partner.
	 */
	private static final String FOLDER_CHOICE_FORM_RU                         = "ФормаВыбораГруппы"; //$NON-NLS-1$
	private static final String RECORD_FORM_RU                                = "ФормаЗаписи"; //$NON-NLS-1$
	private static final String RECORD_FORM                                   = "RecordForm"; //$NON-NLS-1$
	private static final String SETTINGS_FORM_RU                              = "ФормаНастроек"; //$NON-NLS-1$
	private static final String VARIANT_FORM_RU                               = "ФормаВарианта"; //$NON-NLS-1$
	private static final String FORM_RU                                       = "Форма"; //$NON-NLS-1$
	private static final String SETTINGS_FORM                                 = "SettingsForm"; //$NON-NLS-1$
	private static final String VARIANT_FORM                                  = "VariantForm"; //$NON-NLS-1$
	private static final String FORM                                          = "Form"; //$NON-NLS-1$
	private static final String LIST_FORM_RU                                  = "ФормаСписка"; //$NON-NLS-1$
	private static final String OBJECT_FORM_RU                                = "ФормаОбъекта"; //$NON-NLS-1$
	private static final String CHOICE_FORM_RU                                = "ФормаВыбора"; //$NON-NLS-1$
	private static final String LIST_FORM                                     = "ListForm"; //$NON-NLS-1$
	private static final String OBJECT_FORM                                   = "ObjectForm"; //$NON-NLS-1$
	private static final String FOLDER_FORM                                   = "FolderForm"; //$NON-NLS-1$
	private static final String FOLDER_CHOICE_FORM                            = "FolderChoiceForm"; //$NON-NLS-1$
	private static final String CHOICE_FORM                                   = "ChoiceForm"; //$NON-NLS-1$
	private static final String SAVE_FORM                                     = "SaveForm"; //$NON-NLS-1$
	private static final String SAVE_FORM_RU                                  = "ФормаСохранения"; //$NON-NLS-1$
	private static final String LOAD_FORM                                     = "LoadForm"; //$NON-NLS-1$
	private static final String LOAD_FORM_RU                                  = "ФормаЗагрузки"; //$NON-NLS-1$

	/**
	 * Ten names that are not tied to one metadata kind. Eight of them are keys of the storage maps
	 * further down. The other two, DynamicListSettingsForm and SearchForm, are keys of the
	 * default-reference map instead.
	 */
	private static final String[] DEFAULT_FORM_NAMES                          = { 
			"ReportVariantsLoadForm", //$NON-NLS-1$
			"FormDataSettingsLoadForm", //$NON-NLS-1$
			"DynamicListUserSettingsLoadForm", //$NON-NLS-1$
			"ReportUserSettingsLoadForm", //$NON-NLS-1$
			"DynamicListSettingsForm", //$NON-NLS-1$
			"SearchForm", //$NON-NLS-1$
			"ReportVariantsSaveForm", //$NON-NLS-1$
			"FormDataSettingsSaveForm", //$NON-NLS-1$
			"DynamicListUserSettingsSaveForm", //$NON-NLS-1$
			"ReportUserSettingsSaveForm" //$NON-NLS-1$
	};

	/**
	 * Uses the same order as the English array, so index i names the same form in both. For
	 * example, index 5 is SearchForm and its Russian counterpart.
	 */
	private static final String[] DEFAULT_FORM_NAMES_RU                       = { 
			"ФормаЗагрузкиВариантовОтчетов", //$NON-NLS-1$
			"ФормаЗагрузкиНастроекДанныхФорм", //$NON-NLS-1$
			"ФормаЗагрузкиПользовательскихНастроекДинамическихСписков", //$NON-NLS-1$
			"ФормаЗагрузкиПользовательскихНастроекОтчетов", //$NON-NLS-1$
			"ФормаНастроекДинамическихСписков", //$NON-NLS-1$
			"ФормаПоиска", //$NON-NLS-1$
			"ФормаСохраненияВариантовОтчетов", //$NON-NLS-1$
			"ФормаСохраненияНастроекДанныхФорм", //$NON-NLS-1$
			"ФормаСохраненияПользовательскихНастроекДинамическихСписков", //$NON-NLS-1$
			"ФормаСохраненияПользовательскихНастроекОтчетов" //$NON-NLS-1$
	};

	/**
	 * Catalog form names. The chart-of-characteristic-types arrays hold the same five names in the
	 * same order.
	 */
	private static final String[] DEFAULT_CATALOG_FORM_NAMES                  = { 
			CHOICE_FORM,	
			FOLDER_CHOICE_FORM,
			FOLDER_FORM,
			OBJECT_FORM, 
			LIST_FORM 
	};
	/**
	 * The trailing comma after the last element is legal in a Java array initializer and adds no
	 * element, so this array still has five entries, like its English pair.
	 */
	private static final String[] DEFAULT_CATALOG_FORM_NAMES_RU               = { 
			CHOICE_FORM_RU,		
			FOLDER_CHOICE_FORM_RU, 
			FOLDER_FORM_RU, 
			OBJECT_FORM_RU,
			LIST_FORM_RU, 
	};

	/**
	 * A document has three built-in forms. Exchange plans, charts of calculation types, charts of
	 * accounts, business processes and tasks use the same three names.
	 */
	private static final String[] DEFAULT_DOCUMENT_FORM_NAMES                 = { 
			CHOICE_FORM, 
			OBJECT_FORM, 
			LIST_FORM, 
	};
	private static final String[] DEFAULT_DOCUMENT_FORM_NAMES_RU              = { 
			CHOICE_FORM_RU, 
			OBJECT_FORM_RU, 
			LIST_FORM_RU, 
	};

	/**
	 * Reports add VariantForm and SettingsForm to the plain Form and ObjectForm. The external
	 * report arrays hold the same four names in the same order.
	 */
	private static final String[] DEFAULT_REPORT_FORM_NAMES                 = { 
			FORM, 
			VARIANT_FORM, 
			SETTINGS_FORM, 
			OBJECT_FORM,
	};
	private static final String[] DEFAULT_REPORT_FORM_NAMES_RU              = { 
			FORM_RU, 
			VARIANT_FORM_RU, 
			SETTINGS_FORM_RU, 
			OBJECT_FORM_RU 
	};

	/**
	 * Enumerations get only choice and list forms, with no object form.
	 */
	private static final String[] DEFAULT_ENUM_FORM_NAMES                     = { 
			CHOICE_FORM , 
			LIST_FORM 
	};
	private static final String[] DEFAULT_ENUM_FORM_NAMES_RU                  = { 
			CHOICE_FORM_RU, 
			LIST_FORM_RU 
	};

	/**
	 * Journals and the accumulation, calculation and accounting registers each have a single list
	 * form, so their arrays hold one element.
	 */
	private static final String[] DEFAULT_DOCUMENT_JOURNAL_FORM_NAMES         = { 
			LIST_FORM 
	};
	private static final String[] DEFAULT_DOCUMENT_JOURNAL_FORM_NAMES_RU      = { 
			LIST_FORM_RU 
	};

	/**
	 * Information registers are the only kind here with a record form.
	 */
	private static final String[] DEFAULT_INFORMATION_REGISTER_FORM_NAMES     = { 
			RECORD_FORM, 
			LIST_FORM 
	};
	private static final String[] DEFAULT_INFORMATION_REGISTER_FORM_NAMES_RU  = { 
			RECORD_FORM_RU, 
			LIST_FORM_RU 
	};

	private static final String[] DEFAULT_ACCUMULATION_REGISTER_FORM_NAMES    = { 
			LIST_FORM 
	};
	private static final String[] DEFAULT_ACCUMULATION_REGISTER_FORM_NAMES_RU = { 
			LIST_FORM_RU 
	};


	private static final String[] DEFAULT_EXCHANGE_PLAN_FORM_NAMES            = { 
			CHOICE_FORM, 
			OBJECT_FORM,
			LIST_FORM};
	private static final String[] DEFAULT_EXCHANGE_PLAN_FORM_NAMES_RU         = { 
			CHOICE_FORM_RU, 
			OBJECT_FORM_RU, 
			LIST_FORM_RU, 
	};

	/**
	 * Data processors and external data processors have one generic form.
	 */
	private static final String[] DEFAULT_DATA_PROCESSOR_FORM_NAMES           = { 
			FORM
	};
	private static final String[] DEFAULT_DATA_PROCESSOR_FORM_NAMES_RU        = { 
			FORM_RU
	};

	private static final String[] DEFAULT_CHART_OF_CHARACTERISTIC_TYPES_FORM_NAMES           = { 
			CHOICE_FORM, 
			FOLDER_CHOICE_FORM, 
			FOLDER_FORM, 
			OBJECT_FORM,  
			LIST_FORM 
	};
	private static final String[] DEFAULT_CHART_OF_CHARACTERISTIC_TYPES_FORM_NAMES_RU        = { 
			CHOICE_FORM_RU, 
			FOLDER_CHOICE_FORM_RU, 
			FOLDER_FORM_RU, 
			OBJECT_FORM_RU, 
			LIST_FORM_RU 
	};

	private static final String[] DEFAULT_EXTERNAL_DATA_PROCESSOR_FORM_NAMES  = { 
			FORM 
	};
	private static final String[] DEFAULT_EXTERNAL_DATA_PROCESSOR_FORM_NAMES_RU = { 
			FORM_RU 
	};

	private static final String[] DEFAULT_EXTERNAL_REPORT_FORM_NAMES          = { 
			FORM, 
			VARIANT_FORM, 
			SETTINGS_FORM, 
			OBJECT_FORM
	};
	private static final String[] DEFAULT_EXTERNAL_REPORT_FORM_NAMES_RU       = { 
			FORM_RU, 
			VARIANT_FORM_RU, 
			SETTINGS_FORM_RU, 
			OBJECT_FORM_RU
	};

	private static final String[] DEFAULT_CHART_OF_CALCULATION_TYPES_FORM_NAMES = { 
			CHOICE_FORM, 
			OBJECT_FORM,  
			LIST_FORM 
	};
	private static final String[] DEFAULT_CHART_OF_CALCULATION_TYPES_FORM_NAMES_RU = { 
			CHOICE_FORM_RU, 
			OBJECT_FORM_RU, 
			LIST_FORM_RU 
	};

	private static final String[] DEFAULT_CALCULATION_REGISTER_FORM_NAMES     = { 
			LIST_FORM
	};
	private static final String[] DEFAULT_CALCULATION_REGISTER_FORM_NAMES_RU  = { 
			LIST_FORM_RU
	};

	private static final String[] DEFAULT_ACCOUNTING_REGISTER_FORM_NAMES      = { 
			LIST_FORM
	};
	private static final String[] DEFAULT_ACCOUNTING_REGISTER_FORM_NAMES_RU   = { 
			LIST_FORM_RU
	};

	private static final String[] DEFAULT_CHART_OF_ACCOUNTS_FORM_NAMES        = { 
			CHOICE_FORM,  
			OBJECT_FORM, 
			LIST_FORM
	};
	private static final String[] DEFAULT_CHART_OF_ACCOUNTS_FORM_NAMES_RU     = { 
			CHOICE_FORM_RU,  
			OBJECT_FORM_RU, 
			LIST_FORM_RU
	};

	private static final String[] DEFAULT_BUSINESS_PROCESS_FORM_NAMES         = { 
			CHOICE_FORM,  
			OBJECT_FORM, 
			LIST_FORM
	};
	private static final String[] DEFAULT_BUSINESS_PROCESS_FORM_NAMES_RU      = { 
			CHOICE_FORM_RU,  
			OBJECT_FORM_RU, 
			LIST_FORM_RU
	};

	private static final String[] DEFAULT_TASK_FORM_NAMES                     = { 
			CHOICE_FORM,  
			OBJECT_FORM, 
			LIST_FORM
	};
	private static final String[] DEFAULT_TASK_FORM_NAMES_RU                  = { 
			CHOICE_FORM_RU,  
			OBJECT_FORM_RU, 
			LIST_FORM_RU
	};

	/**
	 * Settings storages have a generic form plus load and save forms. These are the only arrays
	 * that use the LOAD_FORM and SAVE_FORM constants.
	 */
	private static final String[] DEFAULT_SETTINGS_STORAGE_FORM_NAMES         = { 
			FORM, 
			LOAD_FORM,  
			SAVE_FORM
	};
	private static final String[] DEFAULT_SETTINGS_STORAGE_FORM_NAMES_RU      = { 
			FORM_RU, 
			LOAD_FORM_RU,  
			SAVE_FORM_RU
	};

	/**
	 * Maps each of 19 metadata kinds to its English form array. Lookup matches the EClass key
	 * exactly, so a kind not listed gets no entry. Guava's builder throws on a duplicate key when
	 * build runs, so adding a kind twice makes class initialization fail.
	 */
	private static final Map<EClass, String[]> DEFAULT_MD_OBJECT_FORMS    = ImmutableMap.<EClass, String[]> builder()
			.put(MdClassPackage.Literals.CATALOG, DEFAULT_CATALOG_FORM_NAMES)
			.put(MdClassPackage.Literals.DOCUMENT, DEFAULT_DOCUMENT_FORM_NAMES)
			.put(MdClassPackage.Literals.REPORT, DEFAULT_REPORT_FORM_NAMES)
			.put(MdClassPackage.Literals.ENUM, DEFAULT_ENUM_FORM_NAMES)
			.put(MdClassPackage.Literals.DOCUMENT_JOURNAL, DEFAULT_DOCUMENT_JOURNAL_FORM_NAMES)
			.put(MdClassPackage.Literals.INFORMATION_REGISTER, DEFAULT_INFORMATION_REGISTER_FORM_NAMES)
			.put(MdClassPackage.Literals.ACCUMULATION_REGISTER, DEFAULT_ACCUMULATION_REGISTER_FORM_NAMES)
			.put(MdClassPackage.Literals.EXCHANGE_PLAN, DEFAULT_EXCHANGE_PLAN_FORM_NAMES)
			.put(MdClassPackage.Literals.DATA_PROCESSOR, DEFAULT_DATA_PROCESSOR_FORM_NAMES)
			.put(MdClassPackage.Literals.CHART_OF_CHARACTERISTIC_TYPES, DEFAULT_CHART_OF_CHARACTERISTIC_TYPES_FORM_NAMES)
			.put(MdClassPackage.Literals.EXTERNAL_DATA_PROCESSOR, DEFAULT_EXTERNAL_DATA_PROCESSOR_FORM_NAMES)
			.put(MdClassPackage.Literals.EXTERNAL_REPORT, DEFAULT_EXTERNAL_REPORT_FORM_NAMES)
			.put(MdClassPackage.Literals.CHART_OF_CALCULATION_TYPES, DEFAULT_CHART_OF_CALCULATION_TYPES_FORM_NAMES)
			.put(MdClassPackage.Literals.CALCULATION_REGISTER, DEFAULT_CALCULATION_REGISTER_FORM_NAMES)
			.put(MdClassPackage.Literals.ACCOUNTING_REGISTER, DEFAULT_ACCOUNTING_REGISTER_FORM_NAMES)
			.put(MdClassPackage.Literals.BUSINESS_PROCESS, DEFAULT_BUSINESS_PROCESS_FORM_NAMES)
			.put(MdClassPackage.Literals.CHART_OF_ACCOUNTS, DEFAULT_CHART_OF_ACCOUNTS_FORM_NAMES)
			.put(MdClassPackage.Literals.TASK, DEFAULT_TASK_FORM_NAMES)
			.put(MdClassPackage.Literals.SETTINGS_STORAGE, DEFAULT_SETTINGS_STORAGE_FORM_NAMES)
		.build();

	/**
	 * Has the same 19 keys as the English map. The order differs for charts of accounts and
	 * business processes, but lookups by key are unaffected.
	 */
	private static final Map<EClass, String[]> DEFAULT_MD_OBJECT_FORMS_RU = ImmutableMap.<EClass, String[]> builder()
			.put(MdClassPackage.Literals.CATALOG, DEFAULT_CATALOG_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.DOCUMENT, DEFAULT_DOCUMENT_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.REPORT, DEFAULT_REPORT_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.ENUM, DEFAULT_ENUM_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.DOCUMENT_JOURNAL, DEFAULT_DOCUMENT_JOURNAL_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.INFORMATION_REGISTER, DEFAULT_INFORMATION_REGISTER_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.ACCUMULATION_REGISTER, DEFAULT_ACCUMULATION_REGISTER_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.EXCHANGE_PLAN, DEFAULT_EXCHANGE_PLAN_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.DATA_PROCESSOR, DEFAULT_DATA_PROCESSOR_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.CHART_OF_CHARACTERISTIC_TYPES, DEFAULT_CHART_OF_CHARACTERISTIC_TYPES_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.EXTERNAL_DATA_PROCESSOR, DEFAULT_EXTERNAL_DATA_PROCESSOR_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.EXTERNAL_REPORT, DEFAULT_EXTERNAL_REPORT_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.CHART_OF_CALCULATION_TYPES, DEFAULT_CHART_OF_CALCULATION_TYPES_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.CALCULATION_REGISTER, DEFAULT_CALCULATION_REGISTER_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.ACCOUNTING_REGISTER, DEFAULT_ACCOUNTING_REGISTER_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.CHART_OF_ACCOUNTS, DEFAULT_CHART_OF_ACCOUNTS_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.BUSINESS_PROCESS, DEFAULT_BUSINESS_PROCESS_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.TASK, DEFAULT_TASK_FORM_NAMES_RU)
			.put(MdClassPackage.Literals.SETTINGS_STORAGE, DEFAULT_SETTINGS_STORAGE_FORM_NAMES_RU)
		.build();

	/**
	 * Keys are the lowercased English and Russian spellings of each form name. Values are feature
	 * names, and both spellings of a form give the same value. For example, "ListForm" is stored
	 * under "listform" and "ФормаСписка" under "формасписка", and both resolve to
	 * "defaultListForm". There are 13 such pairs. Two spellings that lowercase to the same key
	 * would make build throw.
	 */
	private static final Map<String, String> DEFAULT_EREFERENCE_FEATURE_NAME = ImmutableMap.<String, String >builder()
			.put(FORM.toLowerCase(), "defaultForm" ) //$NON-NLS-1$
			.put(FORM_RU.toLowerCase(), "defaultForm" ) //$NON-NLS-1$

			.put(FOLDER_FORM.toLowerCase(), "defaultFolderForm" ) //$NON-NLS-1$
			.put(FOLDER_FORM_RU.toLowerCase(), "defaultFolderForm" ) //$NON-NLS-1$

			.put(FOLDER_CHOICE_FORM.toLowerCase(), "defaultFolderChoiceForm" ) //$NON-NLS-1$
			.put(FOLDER_CHOICE_FORM_RU.toLowerCase(), "defaultFolderChoiceForm" ) //$NON-NLS-1$

			.put(RECORD_FORM.toLowerCase(), "defaultRecordForm" ) //$NON-NLS-1$
			.put(RECORD_FORM_RU.toLowerCase(), "defaultRecordForm" ) //$NON-NLS-1$

			.put(SETTINGS_FORM.toLowerCase(), "defaultSettingsForm" ) //$NON-NLS-1$
			.put(SETTINGS_FORM_RU.toLowerCase(), "defaultSettingsForm" ) //$NON-NLS-1$

			.put(VARIANT_FORM.toLowerCase(), "defaultVariantForm" ) //$NON-NLS-1$
			.put(VARIANT_FORM_RU.toLowerCase(), "defaultVariantForm" ) //$NON-NLS-1$

			.put(LIST_FORM.toLowerCase(), "defaultListForm" ) //$NON-NLS-1$
			.put(LIST_FORM_RU.toLowerCase(), "defaultListForm" ) //$NON-NLS-1$

			.put(OBJECT_FORM.toLowerCase(), "defaultObjectForm" ) //$NON-NLS-1$
			.put(OBJECT_FORM_RU.toLowerCase(), "defaultObjectForm" ) //$NON-NLS-1$

			.put(CHOICE_FORM.toLowerCase(), "defaultChoiceForm" ) //$NON-NLS-1$
			.put(CHOICE_FORM_RU.toLowerCase(), "defaultChoiceForm" ) //$NON-NLS-1$

			.put(SAVE_FORM.toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$
			.put(SAVE_FORM_RU.toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$

			.put(LOAD_FORM.toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$
			.put(LOAD_FORM_RU.toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$

			.put("DynamicListSettingsForm".toLowerCase(), "defaultDynamicListSettingsForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаНастроекДинамическихСписков".toLowerCase(), "defaultDynamicListSettingsForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("SearchForm".toLowerCase(), "defaultSearchForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаПоиска".toLowerCase(), "defaultSearchForm" ) //$NON-NLS-1$ //$NON-NLS-2$
		.build();
	
	/**
	 * Maps each of the eight generic load and save form names, in both spellings, to a storage
	 * feature name. A load form and the save form of the same kind share a value:
	 * "reportvariantsloadform" and "reportvariantssaveform" both give "reportsVariantsStorage".
	 */
	private static final Map<String, String> CONFIGURATION_STORAGE_FEATURE_NAME = ImmutableMap.<String, String >builder()
			.put("ReportVariantsLoadForm".toLowerCase(), "reportsVariantsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиВариантовОтчетов".toLowerCase(), "reportsVariantsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("FormDataSettingsLoadForm".toLowerCase(), "formDataSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиНастроекДанныхФорм".toLowerCase(), "formDataSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("DynamicListUserSettingsLoadForm".toLowerCase(), "dynamicListsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиПользовательскихНастроекДинамическихСписков".toLowerCase(), "dynamicListsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportUserSettingsLoadForm".toLowerCase(), "reportsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиПользовательскихНастроекОтчетов".toLowerCase(), "reportsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportVariantsSaveForm".toLowerCase(), "reportsVariantsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияВариантовОтчетов".toLowerCase(), "reportsVariantsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("FormDataSettingsSaveForm".toLowerCase(), "formDataSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияНастроекДанныхФорм".toLowerCase(), "formDataSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("DynamicListUserSettingsSaveForm".toLowerCase(), "dynamicListsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияПользовательскихНастроекДинамическихСписков".toLowerCase(), "dynamicListsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportUserSettingsSaveForm".toLowerCase(), "reportsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияПользовательскихНастроекОтчетов".toLowerCase(), "reportsUserSettingsStorage" ) //$NON-NLS-1$ //$NON-NLS-2$
		.build();
	
	/**
	 * Uses exactly the same 16 keys as the storage map above, so any name found there is also
	 * found here. The value only tells the load side from the save side: every load name gives
	 * "defaultLoadForm", and every save name gives "defaultSaveForm".
	 */
	private static final Map<String, String> SETTINGS_STORAGE_FORM_FEATURE_NAME = ImmutableMap.<String, String >builder()
			.put("ReportVariantsLoadForm".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиВариантовОтчетов".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("FormDataSettingsLoadForm".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиНастроекДанныхФорм".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("DynamicListUserSettingsLoadForm".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиПользовательскихНастроекДинамическихСписков".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportUserSettingsLoadForm".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаЗагрузкиПользовательскихНастроекОтчетов".toLowerCase(), "defaultLoadForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportVariantsSaveForm".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияВариантовОтчетов".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("FormDataSettingsSaveForm".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияНастроекДанныхФорм".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("DynamicListUserSettingsSaveForm".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияПользовательскихНастроекДинамическихСписков".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$

			.put("ReportUserSettingsSaveForm".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$
			.put("ФормаСохраненияПользовательскихНастроекОтчетов".toLowerCase(), "defaultSaveForm" ) //$NON-NLS-1$ //$NON-NLS-2$
		.build();
	// @formatter:on

	/**
	 * Returns default forms names.
	 *
	 * @param russian flag for getting russian forms names
	 * @return the array with default form names
	 */
	public static String[] getDefaultFormNames(boolean russian)
	{
		// Returns the shared constant array itself, not a newly built one, so both calls with the
		// same flag give the same array object.
		return russian ? DEFAULT_FORM_NAMES_RU : DEFAULT_FORM_NAMES;
	}

	/**
	 * Gets the default form names for specified metadata object
	 *
	 * @param object metadata object
	 * @param russian english or russian names
	 * @return array of form names
	 */
	public static String[] getDefaultMdObjectFormNames(EClass object, boolean russian)
	{
		String[] defaultMdObjectForms;
		// The flag selects the table. Both tables have the same keys, so the flag changes the
		// spelling of the names returned but not whether a kind is found.
		Map<EClass, String[]> allDefaultMdObjectForms = russian ? DEFAULT_MD_OBJECT_FORMS_RU : DEFAULT_MD_OBJECT_FORMS;
		defaultMdObjectForms = allDefaultMdObjectForms.get(object);
		// A kind missing from the table yields a new empty array instead of null. For example, an
		// EClass outside the 19 listed kinds returns length 0, so callers can loop over the result
		// without a null check.
		return defaultMdObjectForms == null ? new String[0] : defaultMdObjectForms;
	}

	/**
	 * Looks the name up exactly as given. Because the keys are lowercased, the caller must
	 * lowercase first: "ListForm" returns null, while "listform" returns "defaultListForm". An
	 * unknown name, or one found only in the storage maps, also returns null.
	 */
	public static String getDefaultFeatureName(String formName)
	{
		return DEFAULT_EREFERENCE_FEATURE_NAME.get(formName);
	}
	
	/**
	 * Returns null unless the lowercased name is one of the eight generic load or save forms.
	 * Names such as "listform" or "searchform" therefore give null here even though the
	 * default-reference map knows them.
	 */
	public static String getStorageFeatureName(String formName)
	{
		return CONFIGURATION_STORAGE_FEATURE_NAME.get(formName);
	}
	
	/**
	 * Takes the same keys as getStorageFeatureName and returns "defaultLoadForm" or
	 * "defaultSaveForm" for them. A name absent from that key set returns null.
	 */
	public static String getStorageFormFeatureName(String formName)
	{
		return SETTINGS_STORAGE_FORM_FEATURE_NAME.get(formName);
	}
}
