/*
 * Collector for string literals of the Format content type. isComputedValue parses the literal as
 * a parameter string and accepts it only when every key is a known format keyword in either
 * language and every value holds nothing translatable. Date format values are split into tokens,
 * and each word token must itself be a known date or local date format token. The two overridden
 * hooks tell the base collector to treat lines as computed by default and not to collect by keys.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.V8ParametersStringParser;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.format.FormatInternalizeTokenProvider;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;

public class FormatCollector
    extends DefaultStringLiteralCollector
{
    /**
     * Looks up format keywords and date format tokens in both languages.
     */
    @Inject
    private FormatInternalizeTokenProvider formatInternalizeTokenProvider;

    public FormatCollector()
    {
        super();
    }

    @Override
    public boolean isSupport(StringLiteral stringLiteral, Collection<LiteralType> types)
    {
        // Applies only when the literal's computed types include Format.
        return typeComputer.containsAnyType(types, "Format"); //$NON-NLS-1$
    }

    @Override
    protected boolean isLinesComputedByDefault()
    {
        return true;
    }

    @Override
    protected boolean needToCollectByKeys()
    {
        return false;
    }

    /**
     * Returns true only when the whole content is format markup with nothing left to translate;
     * any unparseable content, unknown key or word value gives false.
     */
    @Override
    protected boolean isComputedValue(StringLiteral stringLiteral, String content, CollectingContext collectingContext)
    {
        // A status that is not OK skips the loop and falls through to the final false.
        V8ParametersStringParser parser = new V8ParametersStringParser(content);
        if (parser.getStatus().isOK())
        {
            for (Map.Entry<String, String> entry : parser.getParameters().entrySet())
            {
                String key = entry.getKey();
                // A key counts as known if it is a format keyword in either language; one unknown
                // key rejects the whole literal.
                if (formatInternalizeTokenProvider.getInternalizeEnumValue(key, false) == null
                    && formatInternalizeTokenProvider.getInternalizeEnumValue(key, true) == null)
                {
                    return false;
                }
                String value = entry.getValue();
                if (formatInternalizeTokenProvider.isDataFormat(key))
                {
                    // Splits the value on whitespace, punctuation and symbols, so a value like
                    // dd.MM.yyyy yields the tokens dd, MM and yyyy, each checked on its own.
                    StringTokenizer tokenizer = new StringTokenizer(value,
                        " \t\n\r\f,|[].'\"(){}<>?!@=-;%/\\#&:" + '№' + "$^*"); //$NON-NLS-1$ //$NON-NLS-2$
                    while (tokenizer.hasMoreTokens())
                    {
                        String token = tokenizer.nextToken();
                        // A token that is not a word passes; a word passes only if it is a date
                        // format token in either language.
                        if (!StringUtils.isNotWord(token)
                            && formatInternalizeTokenProvider.getInternalizeDateFormatValue(token, false) == null
                            && formatInternalizeTokenProvider.getInternalizeDateFormatValue(token, true) == null)
                        {
                            return false;
                        }
                    }
                }
                else if (formatInternalizeTokenProvider.isLocalDataFormat(key))
                {
                    StringTokenizer tokenizer = new StringTokenizer(value,
                        " \t\n\r\f,|[].'\"(){}<>?!@=-;%/\\#&:" + '№' + "$^*"); //$NON-NLS-1$ //$NON-NLS-2$
                    while (tokenizer.hasMoreTokens())
                    {
                        String token = tokenizer.nextToken();
                        if (!StringUtils.isNotWord(token)
                            && formatInternalizeTokenProvider.getInternalizeLocalDateFormatValue(token, false) == null
                            && formatInternalizeTokenProvider.getInternalizeLocalDateFormatValue(token, true) == null)
                        {
                            return false;
                        }
                    }
                }
                else if (value != null
                    && !(value.trim().isBlank()
                        || StringUtils.isNotWord(value)))
                {
                    return false;
                }
            }
            // Every parameter passed, so the literal holds only format markup.
            return true;
        }
        return false;
    }
}
