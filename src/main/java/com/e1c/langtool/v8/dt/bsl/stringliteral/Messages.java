package com.e1c.langtool.v8.dt.bsl.stringliteral;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static field from the bundle key of the same name when the class is first
 * loaded.
 */
final class Messages extends NLS 
{
	private Messages()
	{
	}
	
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.bsl.stringliteral.messages"; //$NON-NLS-1$
	
	
	public static String QlUnionAllTypeComputer_Literal_contains_not_only_UNION_ALL_keyword;
	public static String QlUnionTypeComputer_Literal_contains_not_only_UNION_keyword;
	
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}	
}
