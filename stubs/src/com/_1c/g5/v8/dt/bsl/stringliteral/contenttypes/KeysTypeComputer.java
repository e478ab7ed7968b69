package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host IDE: a line of keys separated by commas, as a structure takes them.
 */
public class KeysTypeComputer
    implements ContentTypeComputer
{
    /** @return whether the text is one key */
    public static boolean isKey(String text)
    {
        return KeyTypeComputer.isKey(text);
    }

    @Override
    public String getSupportedType()
    {
        return "Keys"; //$NON-NLS-1$
    }

    @Override
    public boolean isSupport(StringLiteral literal, List<String> content)
    {
        return content.size() == 1;
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal, List<String> content,
        Collection<LiteralType> contextTypes)
    {
        for (String key : content.get(0).split(",")) //$NON-NLS-1$
        {
            if (key.isBlank() || !isKey(key.trim()))
                return false;
        }
        return true;
    }
}
