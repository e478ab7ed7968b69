/*
 * A language identified by its code alone. equals, hashCode and toString use only languageCode, so
 * two languages with the same code and different names are equal, and two languages with null
 * codes are also equal.
 */
package com.e1c.langtool.platform;

import java.util.Objects;

/**
 * A language of a translation project: its code and its name.
 */
public class TranslateLanguage
{
    private final String languageCode;

    private final String name;

    public TranslateLanguage(String languageCode, String name)
    {
        this.languageCode = languageCode;
        this.name = name;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TranslateLanguage && Objects.equals(((TranslateLanguage)obj).languageCode, languageCode);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(languageCode);
    }

    @Override
    public String toString()
    {
        // Prints the code only, for example "en", not the name.
        return languageCode;
    }
}
