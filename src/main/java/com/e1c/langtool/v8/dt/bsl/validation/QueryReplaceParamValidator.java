/*
 * Flags lines of query string literals that still carry replace parameters, raising one issue per
 * line that lists the offending parameter keys. check acts only on literals typed both as a query
 * and as Replace-params. For each line it parses the parameter map, drops keys that appear after a
 * // comment or match the optional skip pattern, and exempts lines whose parameters look like LIKE
 * wildcards or sit inside an inner double-quoted string. The static helpers getKeysBeforeComment,
 * isLikeKeyword and isParameterInStringLiteral are also called by QuerySyntaxValidator.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Checks that query string literals contain no replace parameters
 *
 */
public class QueryReplaceParamValidator
    extends BasicCheck
{
    public static final String CHECK_ID = "module-query-replace-param"; //$NON-NLS-1$

    /**
     * Both spellings are searched as plain, case-sensitive substrings anywhere in the line.
     */
    private static final String KEYWORD_LIKE_RU = "ПОДОБНО"; //$NON-NLS-1$
    private static final String KEYWORD_LIKE = "LIKE"; //$NON-NLS-1$

    private static final String SKIP_PARAMETER_NAME_PATTERN_PARAMETER_NAME = "skipParameterNamePattern";

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Override
    public String getCheckId()
    {
        return CHECK_ID;
    }

    @Override
    protected void configureCheck(CheckConfigurer builder)
    {
        builder.title(Messages.QueryReplaceParamValidator_title)
            .description(Messages.QueryReplaceParamValidator_description)
            .complexity(CheckComplexity.NORMAL)
            .severity(IssueSeverity.MAJOR)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.CODE_STYLE)
            .module()
            .checkedObjectType(BslPackage.Literals.STRING_LITERAL)
            .parameter(SKIP_PARAMETER_NAME_PATTERN_PARAMETER_NAME,
                String.class,
                "",
                Messages.QueryReplaceParamValidator_Pattern_to_skip_replace_parameter_name__without__X__symbols);
    }

    @Override
    protected void check(Object object,
                         ResultAcceptor resultAcceptor,
                         ICheckParameters parameters,
                         IProgressMonitor monitor)
    {
        // Cancellation is checked both before and after the type lookup, so a canceled run adds no
        // issues.
        if (monitor.isCanceled())
        {
            return;
        }

        StringLiteral literal = (StringLiteral)object;
        if (!typeComputer.containsAnyType(literal, LangToolDefaults.QUERY)
            || monitor.isCanceled())
        {
            return;
        }

        if (typeComputer.containsAnyType(literal, new String[] { "Replace-params" })) //$NON-NLS-1$
        {
            List<String> lines = literal.lines(false);

            String skipPatternString = parameters.getString(SKIP_PARAMETER_NAME_PATTERN_PARAMETER_NAME);
            Pattern skipPattern = null;
            // An empty parameter means no filtering. A pattern that fails to compile also leaves
            // skipPattern null instead of failing the check.
            if (StringUtils.isNotEmpty(skipPatternString))
            {
                try {
                    // UNICODE_CHARACTER_CLASS makes classes such as \w match non-Latin letters in
                    // parameter names.
                    skipPattern = Pattern.compile(skipPatternString, Pattern.UNICODE_CHARACTER_CLASS);
                }
                catch (PatternSyntaxException e)
                {
                    // Invalid pattern: no parameter names are skipped
                }
            }

            // The loop stops at size() - 1, so the last line is never examined and a single-line
            // literal yields no issues.
            for (int i = 0; i < lines.size() - 1; i++)
            {
                String line = lines.get(i);
                Map<String, String> params = Utils.getParamsMapFromNls(line);
                // Comment filtering runs before pattern filtering; if either leaves the set empty,
                // the line is skipped.
                Set<String> keys = getKeysBeforeComment(line, params);
                keys = skipKeysByPattern(keys, skipPattern);
                if (keys.isEmpty() || isLikeKeyword(line, params)
                    || isParameterInStringLiteral(line, params))
                {
                    continue;
                }
                String message = formatMessage(keys);
                // The issue index i addresses the same element of STRING_LITERAL__LINES that was
                // just examined.
                resultAcceptor.addIssue(message, BslPackage.Literals.STRING_LITERAL__LINES, i);
            }
        }
    }

    private Set<String> skipKeysByPattern(Set<String> keys, Pattern skipPattern)
    {
        if (skipPattern == null)
        {
            return keys;
        }

        Set<String> result = new HashSet<>();
        for (String key : keys)
        {
            // find() skips a key when the pattern matches any part of it; for example, the pattern
            // Tmp skips the key TmpName.
            if (!skipPattern.matcher(key).find())
            {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Returns true only when every parameter value both starts and ends with % and the line
     * contains LIKE or ПОДОБНО. An empty map passes the loop, so a line with no parameters but a
     * LIKE keyword returns true.
     */
    public static boolean isLikeKeyword(String line, Map<String, String> params)
    {
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (!(entry.getValue().startsWith("%") && entry.getValue().endsWith("%"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return false;
            }
        }

        if (!line.contains(KEYWORD_LIKE_RU) && !line.contains(KEYWORD_LIKE))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns true only if, for every value, the first double quote of the line lies at or before
     * the value's first occurrence and another quote follows it. An empty map returns false.
     * Example: in A = "%1" the value %1 sits at index 5, the first quote at 4, and a quote at 7
     * follows, so the method returns true.
     */
    public static boolean isParameterInStringLiteral(String line, Map<String, String> params)
    {
        if (params.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, String> entry : params.entrySet())
        {
            int position = line.indexOf(entry.getValue());
            // A value that is missing or found at index 0 fails, because no quote can precede
            // index 0.
            if (position == -1 || position == 0 || line.length() < (position + entry.getValue().length()))
            {
                return false;
            }

            // a double quote must come before the parameter and after it
            int start = line.indexOf("\""); //$NON-NLS-1$
            if (start > position || line.indexOf("\"", (position + entry.getValue().length())) == -1) //$NON-NLS-1$
            {
                return false;
            }
        }
        return true;
    }

    public static String formatMessage(Set<String> keys)
    {
        List<String> sorted = new ArrayList<>(keys);
        // Sorting keeps the key list in the message stable, whatever the HashSet iteration order.
        Collections.sort(sorted);

        String message = MessageFormat.format(
            Messages.QueryReplaceParamValidator_Query_string_literal_cannot_contain_replace_params,
            String.join(", ", sorted)); //$NON-NLS-1$
        return message;
    }

    /**
     * When the line contains //, only keys whose value first occurs before it are kept; a value
     * that indexOf cannot find gives -1 and is kept as well. Without a comment, params.keySet() is
     * returned directly, which is a view backed by the map.
     */
    public static Set<String> getKeysBeforeComment(String line, Map<String, String> params)
    {
        Set<String> result;
        int commentIndex = line.indexOf("//"); //$NON-NLS-1$
        if (commentIndex > -1)
        {
            result = new HashSet<String>();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (line.indexOf(entry.getValue()) < commentIndex)
                {
                    result.add(entry.getKey());
                }
            }
        }
        else
        {
            result = params.keySet();
        }
        return result;
    }
}
