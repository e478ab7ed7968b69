/*
 * Decides whether a string literal is a single "Replace-param": one line whose trimmed text is
 * exactly one parameter, as found by Utils.getParamsMapFromNls, with no space in it.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.v8.dt.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class ReplaceParamTypeComputer
    implements ContentTypeComputer
{

    public boolean isSupport(@NonNull StringLiteral literal, @NonNull List<String> content)
    {
        // A literal with more than one line is never supported by this computer.
        if (content.size() == 1)
        {
            return true;
        }
        return false;
    }

    public @NonNull String getSupportedType()
    {
        return "Replace-param";
    }

    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
            Collection<LiteralType> context)
    {
        // Trimming first means leading and trailing blanks around the parameter do not count
        // against the match below.
        String firstLine = content.get(0).trim();
        Map<String, String> params = Utils.getParamsMapFromNls(firstLine);
        // Valid only when all three hold: exactly one parameter is found, the trimmed line has no
        // space character, and the whole trimmed line equals that parameter's map value. Any text
        // around the parameter makes the literal invalid.
        if (params.size() == 1 && firstLine.indexOf(" ") == -1)
        {
            if (firstLine.equals(params.entrySet().iterator().next().getValue()))
            {
                return true;
            }
        }
        return false;
    }
}
