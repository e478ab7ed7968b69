/*
 * Supplies translated names for BSL labels. It is ordered at 1000 and placed before the generic
 * named-element provider, which it calls for the actual lookup. It returns the original and
 * translated names as a pair, and when the default language changes it ensures the translation
 * starts with "~".
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Label;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.NamedElementNameProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class LabelNameProvider
    extends NamedElementNameProvider
{

    @Override
    public Collection<EClass> getSupportEClass()
    {
        return List.of(BslPackage.Literals.LABEL);
    }

    @Override
    public Collection<EClass> orderBeforeEClass()
    {
        return List.of(McorePackage.Literals.NAMED_ELEMENT);
    }

    @Override
    public int order()
    {
        return 1000;
    }
    
    @Override
    public Pair<String, String> getTranslatedName(EObject object,
        IProjectTranslationProvider translationProvider)
    {
 
        if (object instanceof Label)
        {
            Label label = (Label)object;
            if (!translationProvider.getProject().isChangeDefaultLanguage())
            {
                // If the default language does not change, the label keeps its name on both sides
                // of the pair.
                return  new Pair<String, String>(label.getName(), label.getName());
            }
            
            // If the generic lookup finds nothing, null is returned instead of the original name.
            Pair<String, String> find = super.getTranslatedName(object, translationProvider);
            if (find == null)
            {
                return null;
            }
            
            // The tilde is added exactly once: "Loop" becomes "~Loop", while "~Loop" stays as it
            // is.
            if (!find.getValue().startsWith("~"))
            {
                return new Pair<>(find.getKey(), "~" + find.getValue());
            }
            
            return find;
        }
        // Objects other than labels get null, leaving them to other providers.
        return null;
    }

}
