package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A source project that is translated into other languages.
 */
public interface ITranslatingProject
{
    IProject getProject();

    boolean isTranslating();

    TranslateLanguage getDefaultLanguage();

    /** @return the languages the project's model values are translated into */
    List<TranslateLanguage> getModelLanguages();

    /** @return the languages of the project's interface strings */
    List<TranslateLanguage> getInterfaceLanguages();

    /** @return the projects translated from this one, one for each of its model languages */
    List<ITranslatedProject> getTranslatedProjects();
}
