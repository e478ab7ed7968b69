/*
 * Collects word keys found in any string literal as STRING_LITERAL__KEY features, whatever the
 * literal's types. Collection runs only when the collect parameters enable model strings and
 * needToCollectByKeys returns true; subclasses turn key collection off through that hook. Each key
 * becomes a persistable feature value. Its feature key replaces the last segment of the literal's
 * key with "Word", the key text and "Key".
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects keys of the string literal as
 * {@link BslFeatureSettings.Literals#STRING_LITERAL__KEY} features.
 *
 * This allows to collect key translation even if the literal itself has a
 * different type.
 */
@Singleton
public class DefaultStringLiteralCollector extends KeysCollector {

    /**
     * Shared with DefaultStringLiteralContentProcessor, so collected feature keys and lookup keys
     * use the same segment.
     */
    public static final String FQN_WORD = "Word";

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        // ignore types here
        return true;
    }

    @Override
    protected boolean isLinesComputedByDefault() {
        return false;
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context, IProgressMonitor monitor) {
        if (!context.getParameters().isCollectModelStrings()) {
            return;
        }

        if (needToCollectByKeys())
            super.collectContent(literal, context, monitor);
    }

    @Override
    protected boolean isComputedValue(StringLiteral literal, String content, CollectingContext context) {
        // A literal also counts as computed when key collection is on and it holds at least one
        // key, found without a validity check.
        boolean isComputedValue = super.isComputedValue(literal, content, context);
        if (!isComputedValue && needToCollectByKeys()) {
            isComputedValue = !getKeys(literal, false).isEmpty();
        }

        return isComputedValue;
    }

    protected boolean needToCollectByKeys() {
        return true;
    }

    @Override
    protected List<String> getKeys(StringLiteral literal, boolean checkValidKey) {
        // The validity check is forced off for every caller, so keys are taken as found.
        return super.getKeys(literal, false);
    }

    @Override
    protected FeatureValue createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey, IFile file,
            String key, boolean isKeyComputed) {
        // For example, the key "Total" appends "Word", "Total" and "Key" to the literal's feature
        // key without its last segment.
        return new PersistableFeatureValue(file,
                literalFeatureKey.skipLast(1).append(FQN_WORD).append(key).append("Key"),
                BslFeatureSettings.Literals.STRING_LITERAL__KEY, key,
                isKeyComputed);
    }

}
