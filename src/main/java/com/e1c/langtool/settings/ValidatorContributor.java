package com.e1c.langtool.settings;

import java.util.Collection;

/**
 * Gives the validators of the translations of the values of a setting.
 */
public interface ValidatorContributor
{
    Collection<FeatureValueValidator> getValidators(FeatureSettings featureSettings);
}
