package com.e1c.langtool.v8.dt.ql.settings;

import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

/**
 * The settings of the translatable features of query texts.
 */
public interface QlFeatureSettings
{
    /**
     * The settings of the features.
     */
    interface Literals
    {
        /** The text of a comment of a query. */
        FeatureSettings COMMENT__DESCRIPTION = new CommonFeatureSettings.Builder<>().setFeature("Description") //$NON-NLS-1$
            .setModel()
            .build();

        /** The content of a string literal of a query. */
        FeatureSettings STRING_LITERAL_EXPRESSION__CONTENT = new CommonFeatureSettings.Builder<>()
            .setFeature("Content") //$NON-NLS-1$
            .setModel()
            .build();
    }
}
