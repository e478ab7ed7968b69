package com.e1c.langtool.settings;

import java.util.List;

/**
 * Contributes the definitions of settings; registered on the settings extension point.
 */
public interface FeatureSettingsContributor
{
    List<FeatureSettings> getFeatureSettings();
}
