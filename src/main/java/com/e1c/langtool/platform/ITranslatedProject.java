package com.e1c.langtool.platform;

/**
 * A project generated from a translating project in another language.
 */
public interface ITranslatedProject
    extends ITranslateProject
{
}
