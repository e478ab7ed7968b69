/*
 * Classifies a one-line string literal as "Full-name" when it is a dotted path of keys whose first
 * segment is a known metadata class name. isSupport admits only single-line content.
 * computeIsValidForSupportedType then checks each segment and looks the first one up in the
 * first-segment maps of a shared LinkPart.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com.e1c.langtool.common.StringUtils;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Full-name
 */
public class FullNameTypeComputer
    implements ContentTypeComputer
{
    /**
     * Created once per instance and used only to read the metadata first-segment name maps.
     */
    private final LinkPart linkPart = new LinkPart(null, 0, ""); //$NON-NLS-1$

    @Override
    public boolean isSupport(@NonNull StringLiteral literal, @NonNull List<String> content)
    {
        if (content.size() == 1)
        {
            return true;
        }
        return false;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Full-name"; //$NON-NLS-1$
    }

    /**
     * Key, Full-name
     */
    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
        Collection<LiteralType> contextTypes)
    {
        // The first line is trimmed and split on dots. Every segment must pass
        // KeyTypeComputer.isKey, and an empty segment fails unless it is the last one.
        String line = content.get(0).trim();
        String[] keys = line.split("\\."); //$NON-NLS-1$
        for (int i = 0; i < keys.length; i++)
        {
            String key = keys[i];
            if (!KeyTypeComputer.isKey(key) || (StringUtils.isNullOrEmpty(key) && i + 1 < keys.length))
            { // \"+%s+\" - parameter
                return false;
            }
        }
        // Only these shapes go on to the class-name check, for example "Catalog.Items" with a
        // non-empty second segment. The first segment is matched case-insensitively against the
        // maps returned for both true and false.
        if ((keys.length == 2 && StringUtils.isNotEmpty(keys[1])) || (keys.length == 3
            && StringUtils.isNullOrEmpty(keys[2])))
        {
            CaseInsensitiveString className = new CaseInsensitiveString(keys[0]);
            if (linkPart.getMdObjectFirstSegment(true)
                .containsKey(className) || linkPart.getMdObjectFirstSegment(false)
                .containsKey(className))
            {
                return true;
            }
        }
        return false;
    }

}
