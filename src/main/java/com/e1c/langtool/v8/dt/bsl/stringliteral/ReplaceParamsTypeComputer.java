/*
 * Marks a string literal as "Replace-params" when at least one of its lines contains a parameter
 * found by Utils.getParamsMapFromNls. The exception is a literal already typed in the "Standard"
 * scope that has no query type; it is rejected.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.v8.dt.Utils;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class ReplaceParamsTypeComputer
    implements ContentTypeComputer
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    public int order()
    {
        return 13_000;
    }

    public @NonNull String getSupportedType()
    {
        return "Replace-params";
    }

    /**
     * Always asks to be computed with annotations, whatever the context types are.
     */
    public boolean computeWithAnnotations(Collection<LiteralType> context)
    {
        return true;
    }

    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
            Collection<LiteralType> contextTypes)
    {
        // A literal with any type in the "Standard" scope is rejected unless it is also typed
        // "Query-part" or LangToolDefaults.QUERY.
        if (contextTypes.stream().anyMatch(l -> "Standard".equals(l.getUniqueScope()))
                && !typeComputer.containsAnyType(contextTypes, "Query-part")
                && !typeComputer.containsAnyType(contextTypes, LangToolDefaults.QUERY))
        {
            // if record in Standard scope and no #Query-part found
            return false;
        }
        // Any one line with a parameter is enough; empty content, or lines without parameters,
        // give false.
        for (String line : content)
        {
            Map<String, String> params = Utils.getParamsMapFromNls(line);
            if (!params.isEmpty())
            {
                return true;
            }
        }
        return false;
    }
}
