/*
 * String names of literal content types and markers, with QUERY grouping the query-like type
 * names. The private constructor throws, so even a reflective instantiation fails.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

public final class LangToolDefaults
{
	private LangToolDefaults() 
	{
		throw new IllegalAccessError("Constant class");
	}

	public static final String NSTR_FORMAT = "Nstr-format";
	public static final String REPLACE_PARAMS = "Replace-params";
	public static final String QUERY_PARAM = "Query-param";
	public static final String QUERY_PART = "Query-part";
	public static final String UNION_QUERY = "Union-Query";
	public static final String PACKAGE_QUERY = "Package-Query";
	public static final String NON_NLS = "Non-NLS";
	public static final String REPLACE_PARAM = "Replace-param";
	public static final String QL_UNION = "QL-Union";
	public static final String QL_UNION_ALL = "QL-Union-all";
	public static final String STANDARD = "Standard";
	public static final String[] QUERY = new String[] {"Query", 
													   "Query-DCS",
													   UNION_QUERY,
													   PACKAGE_QUERY};
}
