/*
 * Supplies model settings by context type: only a DynamicFeatureAccess context adds the
 * feature-access name setting. Interface settings contribute nothing for any context.
 */
package com.e1c.langtool.v8.dt.bsl.settings.impl;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com.e1c.langtool.emf.settings.AbstractFeatureSettingsProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class BslFeatureSettingsProvider extends AbstractFeatureSettingsProvider
{ 
    @Override
    protected void doComputeModelSettings(List<EFeatureSettings> list, EObject context)
    {
		if(context instanceof DynamicFeatureAccess)
		{
	    	list.add(BslFeatureSettings.Literals.FEATURE_ACCESS__NAME);
		}	
    }

    /**
     * An empty body leaves the list unchanged, so no interface settings come from this provider.
     */
    @Override
    protected void doComputeInterfaceSettings(List<EFeatureSettings> list, EObject context)
    {
    }
}
