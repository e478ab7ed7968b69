/*
 * Decides whether an object is a BSL model element, meaning its EClass belongs to the BSL EMF
 * package. For such an object it builds a set holding one BslFeaturesCollector bound to the given
 * parameters and add callback.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com.e1c.langtool.collector.FeatureCollectorFactory;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.v8.dt.bsl.BslFeaturesCollector;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

public class BslFeatureCollectorFactory implements FeatureCollectorFactory
{

    @Override
    public boolean isSupport(Object object)
    {

        if (!(object instanceof EObject))
            return false;

        EObject eObject = (EObject)object;
        EPackage pkg = eObject.eClass().getEPackage();
        // The package decides support, so an element of any class from that package qualifies.
        if (pkg.equals(BslPackage.eINSTANCE))
            return true;

        return false;
    }

    @Override
    public Set<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction)
    {
        if (!isSupport(object))
            return null;

        Set<FeatureValueCollector> rv = Sets.newLinkedHashSet();
        EObject eObject = (EObject)object;
        rv.add(BslFeaturesCollector.create(eObject, parameters, addAction));
        return rv;
    }

}
