package com.e1c.langtool.platform;

/**
 * A project of a translation: a translating or a translated one.
 */
public interface ITranslateProject
{
}
