package com.e1c.langtool.v8.dt.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A translated configuration project: its language, script variant and source project.
 */
public interface ITranslatedV8Project
    extends ITranslatedProject
{
    IProject getProject();

    ITranslatingProject getSourceProject();

    /** @return the language the project is translated into, its default language */
    TranslateLanguage getDefaultLanguage();

    /** @return the languages of the project's interface strings, its default language first */
    List<TranslateLanguage> getInterfaceLanguages();

    /** @return the languages of the project's configuration */
    Iterable<Language> getLanguages();

    ScriptVariant getScriptVariant();

    /** @return whether the default language differs from the source project's */
    boolean isChangeDefaultLanguage();

    /** @return whether the script variant differs from the source project's */
    boolean isChangeScriptVariant();
}
