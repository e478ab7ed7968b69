package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.v8.dt.collector.CollectingContext;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collect full string translations for literal types whose lines are
 * computed automatically.
 */
public class AutoComputedStringCollector extends DefaultStringLiteralCollector {

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Standard", "UUID",
                "Non-word",
                "Predefined", "Template",
                "Form", "Object-attribute", "Form-attribute",
                "Predefined", "Xdto-package-name",
                "QL-Union-all", "QL-Union");
    }

    @Override
    protected boolean isLinesComputedByDefault() {
        return true;
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context, IProgressMonitor monitor) {
        // collect only for the matching collect model type
        if (!TranslationUtils.isValidValueForCollectModelType(true, false, false,
                context.getParameters().getCollectModelType()))
            return;

        // needToCollectByKeys is false, so the parent call never reaches key collection.
        super.collectContent(literal, context, monitor);
    }

    /**
     * Lines are always treated as computed
     */
    @Override
    protected boolean isComputedValue(StringLiteral literal, String content, CollectingContext context) {
        // Every line counts as computed, whatever its content.
        return true;
    }

    // Do not collect keys for such literal types. Collect only full string

    @Override
    protected boolean needToCollectByKeys() {
        return false;
    }
}
