/*
 * Flags NStr string literals whose default-language text contains mixed-case words. `check` keeps
 * only literals typed as NStr and not as Nstr-format. When the option is on, it skips the event
 * name passed to a log-writing call. It then scans the default-language string with
 * `CAMELCASE_PATTERN`, drops all-uppercase words and replace-parameter names, and removes words
 * matched by the user's exclude pattern. Whatever is left is reported as one issue.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.NstrTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

public class NstrCamelCaseWordValidator
    extends BasicCheck
{
    public static final String CHECK_ID = "module-nstr-camelcase"; //$NON-NLS-1$
    /**
     * A match needs letters, then an uppercase run somewhere after them, so "Hello" does not match
     * but "myValue", "ID" and "Catalog.Items" do. UNICODE_CHARACTER_CLASS lets \w cover non-Latin
     * letters too.
     */
    public static final Pattern CAMELCASE_PATTERN = Pattern.compile("\\p{L}+[\\w\\.]*\\p{Lu}+[\\p{L}\\w\\.]*", //$NON-NLS-1$
															Pattern.UNICODE_CHARACTER_CLASS | Pattern.MULTILINE);
	private static final String EXCLUDE_WORD_PATTERN_PARAMETERN_NAME = "excludeWordPattern"; //$NON-NLS-1$
	private static final String EXCLUDE_WRITE_EVENT_LOG = "excludeWriteEventLog"; //$NON-NLS-1$
	private static final String WRITE_EVENT_LOG_RU = "ЗаписьЖурналаРегистрации"; //$NON-NLS-1$
	private static final String WRITE_EVENT_LOG = "WriteLogEvent"; //$NON-NLS-1$
	
	/**
	 * Tells which content types a string literal carries, such as NStr, Nstr-format or
	 * Replace-params.
	 */
	@Inject
	private IStringLiteralTypeComputer typeComputer;	
	@Inject
	private IV8ProjectManager v8ProjectManager;
	
	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}
	
	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		// The exclude pattern defaults to an empty string, which excludes nothing; skipping log
		// event names defaults to on.
		builder.title(Messages.NstrCamelCaseWordValidator_title)
			.description(Messages.NstrCamelCaseWordValidator_description)			
			.complexity(CheckComplexity.NORMAL)
			.severity(IssueSeverity.MINOR)
			.extension(new ModuleTopObjectNameFilterExtension())
			.extension(new DefaultDisbledCheckExtension())
			.issueType(IssueType.SPELLING)
			.module()
			.checkedObjectType(BslPackage.Literals.STRING_LITERAL)			
			.parameter(EXCLUDE_WORD_PATTERN_PARAMETERN_NAME, String.class, "", //$NON-NLS-1$
				Messages.NstrCamelCaseWordValidator_Exclude_CamelCase_word_pattern)
			.parameter(EXCLUDE_WRITE_EVENT_LOG, Boolean.class, Boolean.TRUE.toString(),
					Messages.NstrCamelCaseWordValidator_Exclude_WriteEventLog_event_name);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}

		StringLiteral literal = (StringLiteral)object;
		
		// Literals that are also of the Nstr-format type are left alone even though they are NStr.
		if (!typeComputer.containsAnyType(literal, "NStr") || typeComputer.containsAnyType(literal, "Nstr-format")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return;
		}

		if (parameters.getBoolean(EXCLUDE_WRITE_EVENT_LOG) && isWriteEventLogEventName(literal))
		{
			// event names of the event log are allowed to be CamelCase
			return;
		}
		
		IV8Project v8project = v8ProjectManager.getProject(literal);
		// Without a project default language there is no variant to pick from the NStr, so the
		// literal is skipped.
		if (v8project == null || v8project.getDefaultLanguage() == null)
		{
			return;
		}

		Map<String, String> nls = BslUtils.getNlsLocalStrings(literal);
		String defaultLanguageCode = v8project.getDefaultLanguage().getLanguageCode();
		String nlsString = nls.get(defaultLanguageCode);
		// Only the default-language variant is checked; the other languages in the same NStr are
		// ignored.
		if (nls.isEmpty() || StringUtils.isNullOrEmpty(nlsString))
		{
			return;
		}
		
		Set<String> params;
		// Words equal to the keys of the parameter map built from the text are not reported, but
		// only for literals typed as Replace-params.
		if (typeComputer.containsAnyType(literal, "Replace-params")) //$NON-NLS-1$
		{			
			params = Utils.getParamsMapFromNls(nlsString).keySet();	
		}
		else
		{
			params = new HashSet<>();
		}

		Matcher matcher = CAMELCASE_PATTERN.matcher(nlsString);

		// Insertion order is kept and duplicates collapse, so each word appears once in the
		// message, in order of first appearance.
		Set<String> found = new LinkedHashSet<String>();
		while(matcher.find())
		{
			String word = matcher.group(0);
			if (word.startsWith(".")) //$NON-NLS-1$
			{
				word = word.substring(1);
			}
			// The trailing character class accepts dots, so "See MyValue." yields "MyValue." and
			// is trimmed to "MyValue".
			if (word.endsWith(".")) //$NON-NLS-1$
			{
				word = word.substring(0, word.length() - 1);
			}

			// Abbreviations such as "ID" or "HTTP" match the pattern but are not mixed case, so
			// they are skipped here.
			if (word.equals(word.toUpperCase()))
			{
				continue;
			}

			// The comparison with parameter names is exact and case-sensitive.
			if (!params.contains(word))
			{
				found.add(word);
			}
		}
		
		if (!found.isEmpty())
		{
			String excludeWordPattern = parameters.getString(EXCLUDE_WORD_PATTERN_PARAMETERN_NAME);
			if (!StringUtils.isBlank(excludeWordPattern))
			{
				// The pattern is user text compiled on each call; it must match the whole word,
				// and a pattern of invalid syntax excludes no word.
				Pattern pattern = null;
				try
				{
					pattern = Pattern.compile(excludeWordPattern);
				}
				catch (PatternSyntaxException e)
				{
					// Invalid pattern: no words are excluded
				}
				// A null pattern ends the loop before its first step, so every found word is kept.
				for (Iterator<String>it = found.iterator(); pattern != null && it.hasNext();)
				{
					String t = it.next();
					if (pattern.matcher(t).matches())
					{
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking the set.
						it.remove();
					}					
				}
			}
		}

		// Tested again because the exclude pattern may have removed every word.
		if (!found.isEmpty())
		{
			String message = MessageFormat.format(Messages.NstrCamelCaseWordValidator_NStr_literal_has_CamelCase_words__S,
				String.join(", ", found));
				
			// The found words are passed as issue arguments along with the joined message.
			BslCheckIssue issue = new BslCheckIssue(message, BslPackage.Literals.STRING_LITERAL__LINES, -1, found.toArray(new String[0]));
			resultAcceptor.addIssue(issue);
		}
	}

	/**
	 * Returns true only for a literal directly inside an NLS call that is the first argument of
	 * WriteLogEvent or its Russian-named equivalent, compared case-insensitively. For example,
	 * WriteLogEvent(NStr("en = 'MyEvent'"), ...) gives true, while the same NStr as the second
	 * argument gives false.
	 */
	private boolean isWriteEventLogEventName(StringLiteral literal)
	{
		EObject eParent = literal.eContainer();
		
		if (!(eParent instanceof Invocation) || !NstrTypeComputer.isNls((Invocation) eParent))
		{
			return false;
		}

		EObject eGrandParent = eParent.eContainer();
		if (!(eGrandParent instanceof Invocation))
		{
			return false;
		}
		
		String parentName = ((Invocation) eGrandParent).getMethodAccess().getName();
		if (!WRITE_EVENT_LOG_RU.equalsIgnoreCase(parentName) 
				&& !WRITE_EVENT_LOG.equalsIgnoreCase(parentName))
		{
			return false;
		}
		
		// indexOf gives -1 when the NLS call is not among the arguments and a higher index for
		// later arguments; both give false.
		return ((Invocation) eGrandParent).getParams().indexOf(eParent) == 0;
	}
}
