package com.e1c.langtool.emf.naming;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.FeatureKey;

import java.util.Collection;

/**
 * A key computer that knows the former forms of its keys, so translations stored under them are
 * still found.
 */
public interface FeatureKeyMigrationnExtension
{
    boolean isSupport(ContextTranslationKey key);

    Collection<FeatureKey> getOldFeatureKeys(FeatureKey key);
}
