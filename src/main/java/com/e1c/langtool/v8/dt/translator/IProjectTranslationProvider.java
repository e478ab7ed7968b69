package com.e1c.langtool.v8.dt.translator;

/**
 * The translation session of a source project into a translated project.
 */
public interface IProjectTranslationProvider
{
}
