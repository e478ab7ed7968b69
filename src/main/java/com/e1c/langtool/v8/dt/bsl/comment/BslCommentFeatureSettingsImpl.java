/*
 * Builds the comment feature settings with CommonFeatureSettings.Builder. Every getter returns a
 * newly built object on each call, so code that needs a stable instance uses the Literals
 * constants.
 */
package com.e1c.langtool.v8.dt.bsl.comment;

import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

public class BslCommentFeatureSettingsImpl implements BslCommentFeatureSettings
{
    /**
     * Package-private factory that creates the single INSTANCE held by the interface.
     */
    static BslCommentFeatureSettingsImpl init()
    {
        return new BslCommentFeatureSettingsImpl();
    }

    @Override
    public FeatureSettings getDocComment_Description()
    {
        // Description text is flagged as multi-line and as preferring context.
        return new CommonFeatureSettings.Builder()
                .setFeature("Description")
                .setMultiLine()
                .setPreferContext()
                .build();
    }

    @Override
    public FeatureSettings getFieldDefinition_Name()
    {
        // Names are flagged as camel-case identifiers, unlike the three tag features, which carry
        // only the tag flag.
        return new CommonFeatureSettings.Builder()
                .setFeature("Name")
                .setId()
                .setCamelCase()
                .build();
    }

    @Override
    public FeatureSettings getComment_Tag()
    {
        return new CommonFeatureSettings.Builder()
                .setFeature("Tag")
                .setTag()
                .build();
    }

    @Override
    public FeatureSettings getComment_TagParam()
    {
        return new CommonFeatureSettings.Builder()
                .setFeature("TagParam")
                .setTag()
                .build();
    }

    @Override
    public FeatureSettings getComment_TagName()
    {
        return new CommonFeatureSettings.Builder()
                .setFeature("TagName")
                .setTag()
                .build();
    }
}
