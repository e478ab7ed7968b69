package com.e1c.langtool.emf.settings;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The settings of objects from all registered settings providers; an OSGi service.
 */
public interface IFeatureSettingsService
{
    List<EFeatureSettings> allSettingsByObject(EObject object);

    List<EFeatureSettings> getModelSettings(EObject object);

    List<EFeatureSettings> getInterfaceSettings(EObject object);
}
