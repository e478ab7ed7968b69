/*
 * Holds a project's translator switches in memory and saves each change to the project-scoped
 * Eclipse preferences, in the "translatorProperties" child of the "com.e1c.langtool.v8.dt.bsl"
 * node. read fills every field from the preferences node the caller passes; missing keys read as
 * false, or as CHECK_KEYWORDS for the duplicates level. Each setter updates the field first, then
 * puts its single key and flushes the node. Boolean setters do nothing when the value is
 * unchanged, while setCheckVariableDuplicatesResolveLevel always writes. Two setters log flush
 * failures and the others ignore them.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class TranslatorProperties
{
    /**
     * These key strings are shared by read and the setters; changing one leaves values already
     * stored under the old key unread.
     */
    public static final String MASK_IMPLICIT_VARIABLES = "maskImplicitVariables"; //$NON-NLS-1$
    public static final String CLEAR_CODE_COMMENTS = "clearCodeComments"; //$NON-NLS-1$
    public static final String CLEAR_METHOD_DESCRIPTIONS = "clearMethodDescriptions"; //$NON-NLS-1$
    public static final String CHECK_VARIABLE_DUPLICATES_RESOLVE_LEVEL = "checkVariableDuplicatesResolveLevel"; //$NON-NLS-1$
    public static final String STRING_LITERAL_LINES_FULL_TRANSLATION_STORED_PRIORITY =
        "stringLiteralLinesFullTranslationStoredPriority"; //$NON-NLS-1$
    public static final String COMPUTE_QUERY_RESULT = "computeQueryResult"; //$NON-NLS-1$
    public static final String ENABLE_EXTENDED_NSTR_FEATURE_KEYS =
        "enableExtendedNStrFeatureKeys"; //$NON-NLS-1$
    /**
     * The stored key is "enableTagsInDocComment", which differs from the constant's name.
     */
    public static final String ENABLE_TAGPART_IN_DOC_COMMENT =
        "enableTagsInDocComment";

    /**
     * Chooses the project scope that every setter writes to; read does not use it and takes its
     * node from the caller.
     */
    private final IProject project;

    private boolean maskImplicitVariables;
    private boolean clearCodeComments;
    /**
     * Starts as true, but read sets it to false when the key is missing, so the true value holds
     * only before read is called.
     */
    private boolean clearMethodDescriptions = true;
    /**
     * Null until read or its setter is called, so the getter can return null before then.
     */
    private VariableDuplicatesResolveLevel checkVariableDuplicatesResolveLevel;
    private boolean stringLiteralLinesFullTranslationStoredPriority;
    private boolean computeQueryResult;
    private boolean enableExtendedNStrFeatureKeys;
    private boolean enableTagPartInDocComment;

    public TranslatorProperties(IProject project)
    {
        this.project = project;
    }

    public boolean maskImplicitVariables()
    {
        return maskImplicitVariables;
    }

    public boolean clearCodeComments()
    {
        return clearCodeComments;
    }

    public boolean clearMethodDescriptions()
    {
        return clearMethodDescriptions;
    }

    public VariableDuplicatesResolveLevel getCheckVariableDuplicatesResolveLevel()
    {
        return checkVariableDuplicatesResolveLevel;
    }

    /**
     * The stored string is the level name, with the default level's name used when the key is
     * missing; the string is then parsed back into a level.
     */
    private VariableDuplicatesResolveLevel getVariableDuplicatesResolveLevel(Preferences preferences, String key,
        VariableDuplicatesResolveLevel defaultValue)
    {
        return VariableDuplicatesResolveLevel
            .parseValidationLevel(preferences.get(key, defaultValue.getLevelName()));
    }

    public void setMaskImplicitVariables(boolean maskImplicitVariables)
    {
        // An unchanged value returns early, so nothing is written and there is no flush.
        if (this.maskImplicitVariables == maskImplicitVariables)
            return;

        this.maskImplicitVariables = maskImplicitVariables;

        // The project scope and its nodes are looked up again on every call. If either node is
        // null the method returns after the field has already changed, so the stored value may
        // differ from the field.
        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(MASK_IMPLICIT_VARIABLES, maskImplicitVariables);
        try
        {
            // Flush writes the node to its backing store; if it fails, the error is ignored and
            // the field keeps its new value.
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    /**
     * Saves to the "clearCodeComments" key, with the same early return, node path and ignored
     * flush failure as the other boolean setters.
     */
    public void setClearCodeComments(boolean clearCodeComments)
    {
        if (this.clearCodeComments == clearCodeComments)
            return;

        this.clearCodeComments = clearCodeComments;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(CLEAR_CODE_COMMENTS, clearCodeComments);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    /**
     * Saves to the "clearMethodDescriptions" key. Because read defaults this key to false, turning
     * the value off and on again is what makes it persist as true.
     */
    public void setClearMethodDescriptions(boolean clearMethodDescriptions)
    {
        if (this.clearMethodDescriptions == clearMethodDescriptions)
            return;

        this.clearMethodDescriptions = clearMethodDescriptions;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(CLEAR_METHOD_DESCRIPTIONS, clearMethodDescriptions);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    /**
     * Has no unchanged-value check, so every call writes the key and flushes, even when the level
     * is the same.
     */
    public void setCheckVariableDuplicatesResolveLevel(VariableDuplicatesResolveLevel value)
    {
        this.checkVariableDuplicatesResolveLevel = value;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        // Stored as the level name string, the same form that getVariableDuplicatesResolveLevel
        // parses back.
        prefTranslate.put(CHECK_VARIABLE_DUPLICATES_RESOLVE_LEVEL, value.getLevelName());
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    public boolean isStringLiteralLinesFullTranslationStoredPriority()
    {
        return stringLiteralLinesFullTranslationStoredPriority;
    }

    public boolean isEnableExtendedNStrFeatureKeys()
    {
        return enableExtendedNStrFeatureKeys;
    }

    /**
     * Saves to the "enableExtendedNStrFeatureKeys" key.
     */
    public void setEnableExtendedNStrFeatureKeys(boolean enableExtendedNStrFeatureKeys)
    {
        if (this.enableExtendedNStrFeatureKeys == enableExtendedNStrFeatureKeys)
            return;

        this.enableExtendedNStrFeatureKeys = enableExtendedNStrFeatureKeys;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(ENABLE_EXTENDED_NSTR_FEATURE_KEYS, enableExtendedNStrFeatureKeys);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Unlike most setters, a flush failure here is written to the plugin log.
            BslPlugin.logError(e);
        }
    }

    /**
     * Saves to the "stringLiteralLinesFullTranslationStoredPriority" key and ignores flush
     * failures.
     */
    public void setStringLiteralLinesFullTranslationStoredPriority(
        boolean stringLiteralLinesFullTranslationStoredPriority)
    {
        if (this.stringLiteralLinesFullTranslationStoredPriority == stringLiteralLinesFullTranslationStoredPriority)
            return;

        this.stringLiteralLinesFullTranslationStoredPriority = stringLiteralLinesFullTranslationStoredPriority;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(STRING_LITERAL_LINES_FULL_TRANSLATION_STORED_PRIORITY,
            stringLiteralLinesFullTranslationStoredPriority);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    public boolean isComputeQueryResult()
    {
        return computeQueryResult;
    }

    /**
     * Saves to the "computeQueryResult" key and ignores flush failures.
     */
    public void setComputeQueryResult(boolean computeQueryResult)
    {
        if (this.computeQueryResult == computeQueryResult)
            return;

        this.computeQueryResult = computeQueryResult;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(COMPUTE_QUERY_RESULT, computeQueryResult);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }

    public boolean isEnableTagPartInDocComment()
    {
        return enableTagPartInDocComment;
    }

    /**
     * Saves to the key stored as "enableTagsInDocComment" and logs flush failures.
     */
    public void setEnableTagPartInDocComment(boolean enableTagPartInDocComment)
    {
        if (this.enableTagPartInDocComment == enableTagPartInDocComment)
            return;

        this.enableTagPartInDocComment = enableTagPartInDocComment;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode =
            projectScope.getNode("com.e1c.langtool.v8.dt.bsl"); //$NON-NLS-1$
        if (rootNode == null)
            return;

        Preferences prefTranslate = rootNode.node("translatorProperties"); //$NON-NLS-1$
        if (prefTranslate == null)
            return;

        prefTranslate.putBoolean(ENABLE_TAGPART_IN_DOC_COMMENT, enableTagPartInDocComment);
        try
        {
            prefTranslate.flush();
        }
        catch (BackingStoreException e)
        {
            BslPlugin.logError(e);
        }
    }

    /**
     * Overwrites all eight fields from the given node and writes nothing back. For example, an
     * empty node gives false for every boolean, including clearMethodDescriptions, and
     * CHECK_KEYWORDS as the level.
     */
    public void read(Preferences preferences)
    {
        maskImplicitVariables = preferences.getBoolean(MASK_IMPLICIT_VARIABLES, false);
        clearCodeComments = preferences.getBoolean(CLEAR_CODE_COMMENTS, false);
        clearMethodDescriptions = preferences.getBoolean(CLEAR_METHOD_DESCRIPTIONS, false);
        checkVariableDuplicatesResolveLevel = getVariableDuplicatesResolveLevel(preferences,
            CHECK_VARIABLE_DUPLICATES_RESOLVE_LEVEL,
            VariableDuplicatesResolveLevel.CHECK_KEYWORDS);
        stringLiteralLinesFullTranslationStoredPriority =
            preferences.getBoolean(STRING_LITERAL_LINES_FULL_TRANSLATION_STORED_PRIORITY, false);
        computeQueryResult = preferences.getBoolean(COMPUTE_QUERY_RESULT, false);
        enableExtendedNStrFeatureKeys =
            preferences.getBoolean(ENABLE_EXTENDED_NSTR_FEATURE_KEYS, false);
        enableTagPartInDocComment = 
            preferences.getBoolean(ENABLE_TAGPART_IN_DOC_COMMENT, false);
    }
}
