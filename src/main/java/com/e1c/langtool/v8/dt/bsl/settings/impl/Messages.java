/*
 * Holds the localized error texts for the validators in this package. NLS fills each public static
 * field from the messages bundle when the class is first loaded, matching field names to keys.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.bsl.settings.impl.messages"; //$NON-NLS-1$

	public static String StringLiteralLinesValidator_String_literal_has__N__lines_instead_of__M__in_source;
	public static String BslKeywordNameValidator_Value__V__equals_BSL_keyword;
	public static String BslKeywordNameValidator_Value__V__equals_BSL_built_in_function;
	public static String StringLiteralParamValidator_NStr_has_no_replace_params___P;
	
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
