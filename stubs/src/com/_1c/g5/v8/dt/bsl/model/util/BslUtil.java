package com._1c.g5.v8.dt.bsl.model.util;

import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.IfPreprocessor;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Preprocessor;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItem;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE: helpers of the BSL model.
 */
public final class BslUtil
{
    private BslUtil()
    {
    }

    /**
     * @return the items of a preprocessor construct in source order: its item, its ElsIf and
     *     Else items, the item after it
     */
    public static List<PreprocessorItem> getAllPreprocessorItems(Preprocessor preprocessor)
    {
        List<PreprocessorItem> items = new ArrayList<>();
        if (preprocessor instanceof RegionPreprocessor)
            items.add(((RegionPreprocessor)preprocessor).getItem());
        if (preprocessor instanceof IfPreprocessor)
        {
            items.add(((IfPreprocessor)preprocessor).getItem());
            items.addAll(((IfPreprocessor)preprocessor).getElsIfItems());
            items.add(((IfPreprocessor)preprocessor).getElseItem());
        }
        items.add(preprocessor.getItemAfter());
        items.removeIf(item -> item == null);
        return items;
    }

    /** @return the call of which the access is the called method, or null for a property read */
    public static Invocation getInvocation(FeatureAccess access)
    {
        return access.eContainer() instanceof Invocation && ((Invocation)access.eContainer()).getMethodAccess() == access
            ? (Invocation)access.eContainer() : null;
    }
}
