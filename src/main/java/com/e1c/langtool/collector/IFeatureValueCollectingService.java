package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.Collection;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * Creates and runs the collectors of the registered collector factories; a service of the
 * program that loads the plug-in.
 */
public interface IFeatureValueCollectingService
{
    boolean hasCollector(EObject object);

    Collection<FeatureValueCollector> createCollectors(TranslationSource source, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction);

    /** Runs the collectors of the source, handing each value to the action. */
    void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> addAction);
}
