/*
 * Collects literals whose content types include "Xdto-type", using the inherited
 * AutoComputedStringCollector behaviour with needToCollectByKeys set to true; typeComputer also
 * comes from that superclass.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;

import java.util.Collection;

public class XdtoTypeStringCollector
    extends AutoComputedStringCollector
{
    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralFeatureValueCollector#isSupport(com._1c.g5.v8.dt.
     * bsl.model.StringLiteral, java.util.Collection)
     */
    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // Only the content types decide; the literal itself is not inspected.
        return typeComputer.containsAnyType(types, "Xdto-type");
    }

    /*
     * (non-Javadoc)
     * @see com.e1c.langtool.v8.dt.bsl.stringliteral.AutoComputedStringCollector#needToCollectByKeys()
     */
    @Override
    protected boolean needToCollectByKeys()
    {
        return true;
    }

}
