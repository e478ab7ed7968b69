/*
 * Declares the five feature settings for BSL comment content: a doc comment description, a field
 * definition name and three tag parts. They are exposed both as Literals constants and as an
 * ordered list from getFeatureSettings.
 */
package com.e1c.langtool.v8.dt.bsl.comment;

import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureSettingsContributor;

import java.util.List;

public interface BslCommentFeatureSettings extends FeatureSettingsContributor
{
    public interface Literals
    {
        /**
         * Each constant is computed once from INSTANCE when Literals is first used, so it keeps
         * one object, whereas calling the getter again builds a new one.
         */
        public FeatureSettings DOC_COMMENT__DESCRIPTION = BslCommentFeatureSettings.INSTANCE.getDocComment_Description();
        public FeatureSettings FIELD_DEFINITION__NAME = BslCommentFeatureSettings.INSTANCE.getFieldDefinition_Name();
        public FeatureSettings COMMENT__TAG = BslCommentFeatureSettings.INSTANCE.getComment_Tag();
        public FeatureSettings COMMENT__TAG_PARAM = BslCommentFeatureSettings.INSTANCE.getComment_TagParam();
        public FeatureSettings COMMENT__TAG_NAME = BslCommentFeatureSettings.INSTANCE.getComment_TagName();
    }

    BslCommentFeatureSettings INSTANCE = BslCommentFeatureSettingsImpl.init();

    FeatureSettings getDocComment_Description();
    FeatureSettings getFieldDefinition_Name();
    FeatureSettings getComment_Tag();
    FeatureSettings getComment_TagParam();
    FeatureSettings getComment_TagName();

    @Override
    public default List<FeatureSettings> getFeatureSettings()
    {
        // Fixed order, and the returned list is immutable.
        return List.of(Literals.DOC_COMMENT__DESCRIPTION
                , Literals.FIELD_DEFINITION__NAME
                , Literals.COMMENT__TAG
                , Literals.COMMENT__TAG_PARAM
                , Literals.COMMENT__TAG_NAME);
    }
}
