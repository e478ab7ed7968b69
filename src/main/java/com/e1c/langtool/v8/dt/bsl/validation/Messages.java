/*
 * Supplies the localized texts used as check titles, descriptions, parameter labels and issue
 * messages in this validation package. Each public static String field is filled when the class is
 * first initialized: NLS.initializeMessages reads the properties bundle named by BUNDLE_NAME and
 * assigns each value to the field whose name equals its key. Callers read the fields directly, as
 * in the check builders, or pass them to MessageFormat as patterns. A renamed field must therefore
 * be renamed in the bundle too, or it no longer receives its text.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import org.eclipse.osgi.util.NLS;

/**
 * Only static state is used; the class is final, package-private and never instantiated, so only
 * checks in this package read these texts.
 */
final class Messages
	extends NLS
{

	/**
	 * NLS resolves this base name against this class's loader, so the bundle is the messages
	 * properties file in this package, plus any locale-suffixed variant NLS picks for the current
	 * locale.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.bsl.validation.messages"; //$NON-NLS-1$

	/**
	 * Field names must match bundle keys exactly, including case and doubled underscores, because
	 * NLS matches by name; a field with no key gets a missing-message placeholder rather than
	 * staying null.
	 */
	public static String KeysTranslationValidator_Key__K__has_duplicated_translation__V__onto__L;
	public static String KeyTranslationValidator_Key__K__has_duplicated_translation__V__onto__L;
	public static String NotAllowedTranslationCheck_description;

	public static String NotAllowedTranslationCheck_title;
	public static String NstrCamelCaseWordValidator_description;
	public static String NstrCamelCaseWordValidator_Exclude_CamelCase_word_pattern;
	public static String NstrCamelCaseWordValidator_Exclude_WriteEventLog_event_name;
	public static String NstrCamelCaseWordValidator_NStr_literal_has_CamelCase_words__S;
	public static String NstrCamelCaseWordValidator_title;
	public static String NstrLiteralPramTranslationCheck_description;
	public static String NstrLiteralPramTranslationCheck_Replace_parameter__0__in_NStr_has_no_translation_into__1;
	public static String NstrLiteralPramTranslationCheck_title;
	public static String NstrLiteralValidator_Check_each_translation_contains_replace_parameter;
	public static String NstrLiteralValidator_description;
	public static String NstrLiteralValidator_NStr_translation_into_language_doesnt_contains_parameters;
	public static String NstrLiteralValidator_title;
	/**
	 * Used for region translations that match a keyword; regions have no built-in-function or
	 * scope test, so this is their only issue text.
	 */
	public static String RegionTranslationValidator_Region_has_not_allowed_translation__V__onto__L__equals_bsl_keyword;

	public static String StringLiteralKeysTranslationValidator_description;
	public static String StringLiteralKeysTranslationValidator_title;
	public static String StringLiteralTranslationAmbiguityValidator_description;
	public static String StringLiteralTranslationAmbiguityValidator_title;
	public static String StringLiteralTypeAmbiguityValidator_description;
	public static String StringLiteralTypeAmbiguityValidator_String_literal_has_incompatible_types;
	public static String StringLiteralTypeAmbiguityValidator_title;
	public static String StringLiteralValidator_Check_lines_count_equals_translated_lines_count;
	public static String StringLiteralValidator_description;
	public static String StringLiteralValidator_title;
	public static String StringLiteralValidator_Translation_into_language_has_lines_instead_of_for_multiline_string_literal;
	public static String StructureKeysTranslationValidator_description;
	public static String StructureKeysTranslationValidator_title;
	public static String VariableTranslationValidator_description;
	public static String VariableTranslationValidator_title;
	/**
	 * NotAllowedTranslationCheck formats this pattern with MessageFormat, passing the translation
	 * and then the language name. Braces in the bundle text are argument slots, and a literal
	 * apostrophe must be doubled.
	 */
	public static String VariableTranslationValidator_Variable_has_not_allowed_translation__V__onto__L__equals_bsl_keyword;
	/**
	 * Formatted with a third argument, the name of the visible element whose stored translation
	 * matched, so the bundle text may refer to slot 2.
	 */
	public static String VariableTranslationValidator_Variable_has_not_allowed_translation_onto_language_equals_system_property;
	public static String VariableTranslationValidator_No_translation_for_value_in_key_into_languages;
	public static String DynamicFeatureAccessAmbiguityValidator_Ambiguous_feature_translations;
	public static String DynamicFeatureAccessAmbiguityValidator_Ambiguous_string_literal_translations;

	public static String DynamicFeatureAccessTranslationAmbiguityValidator_description;
	public static String DynamicFeatureAccessTranslationAmbiguityValidator_Exclude_feature_name_pattern;
	public static String DynamicFeatureAccessTranslationAmbiguityValidator_title;
	public static String DynamicFeatureAccessTranslationAmbiguityValidator_Types_to_skip_check_all_their_properties;
	public static String DynamicFeatureAccessTranslationCheck_description;
	public static String DynamicFeatureAccessTranslationCheck_Exclude_feature_name_pattern;
	public static String DynamicFeatureAccessTranslationCheck_title;
	public static String FunctionReturnTypes_description;
	public static String FunctionReturnTypes_Export_function___0___must_have_return_types_in_documentation_comment;
	public static String FunctionReturnTypes_Export_function___0___must_provide_containig_type_for_collections___1___in_documentation_comment;
	public static String FunctionReturnTypes_Export_function___0___must_provide_properties_for_complex_type___1___in_documentation_comment;
	public static String FunctionReturnTypes_Function___0___has_no_return_computed_types_or_types_in_documentation_comment;
	public static String FunctionReturnTypes_Rename_template_field_name;
	public static String FunctionReturnTypes_Rename_template_type_name;
	public static String FunctionReturnTypes_title;
	public static String FunctionReturnTypes_Types_need_containing_type__comma_separated_list;
	public static String FunctionReturnTypes_Types_need_properties__comma_separated_list;

	public static String MethodTranslationValidator_description;
	/**
	 * Chosen for a method translation that matches a built-in function. A translation that is also
	 * a keyword gets the keyword message at the next field instead, because the check tests
	 * keywords first.
	 */
	public static String MethodTranslationValidator_Method_has_not_allowed_translation__V__onto__L__equals_bsl_built_in_function;
	public static String MethodTranslationValidator_Method_has_not_allowed_translation__V__onto__L__equals_bsl_keyword;
	public static String MethodTranslationValidator_title;

	public static String QueryReplaceParamValidator_description;
	public static String QueryReplaceParamValidator_Pattern_to_skip_replace_parameter_name__without__X__symbols;
	public static String QueryReplaceParamValidator_Query_string_literal_cannot_contain_replace_params;
	public static String QueryReplaceParamValidator_title;
	public static String QuerySyntaxValidator_description;
	public static String QuerySyntaxValidator_Query_in_string_literal___E;
	public static String QuerySyntaxValidator_Query_load_from_strinng_literal_lines_return_no_QL_object;
	public static String QuerySyntaxValidator_title;
	public static String RegionTranslationValidator_description;
	public static String RegionTranslationValidator_title;
	public static String KeyTranslationValidator_Key_has_same_translations_different__K__V__onto__L;
	public static String TableKeysTranslationValidator_description;
	public static String TableKeysTranslationValidator_title;
	
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Title;
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Description;
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Exclude_feature_name_pattern;
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Types_to_skip_check_all_their_properties;
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Ambiguous_feature_translations__0__1;
	public static String PrunedDynamicFeatureAccessTranslationAmbiguityValidator_Dictionary;

	/**
	 * Runs once, on the first access to any field, so every field already holds its text by the
	 * time a check reads it. The fields have no initializers of their own that could overwrite the
	 * loaded values.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
		// Do not instantiate
	}
}
