package com.e1c.langtool.emf.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Gives the settings of the translatable features of objects; registered on the settings
 * providers extension point and asked by the settings service.
 */
public abstract class AbstractFeatureSettingsProvider
{
    /** @return the settings of the object's model values */
    public List<EFeatureSettings> getModelSettings(EObject object)
    {
        List<EFeatureSettings> list = new ArrayList<>();
        doComputeModelSettings(list, object);
        return list;
    }

    /** @return the settings of the object's interface values */
    public List<EFeatureSettings> getInterfaceSettings(EObject object)
    {
        List<EFeatureSettings> list = new ArrayList<>();
        doComputeInterfaceSettings(list, object);
        return list;
    }

    protected abstract void doComputeModelSettings(List<EFeatureSettings> list, EObject context);

    protected abstract void doComputeInterfaceSettings(List<EFeatureSettings> list, EObject context);
}
