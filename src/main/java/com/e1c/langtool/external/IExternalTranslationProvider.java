package com.e1c.langtool.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A source of suggested translations, shown beside a value that a user translates.
 */
public interface IExternalTranslationProvider
{
    /** @return the name of the image of its suggestions */
    String getTranslationItemImageName();

    /** @return the candidate translations of the text, the likeliest first */
    List<String> translate(String text, String sourceLocale, String targetLocale);

    /** @return the candidate translations of each text */
    Map<String, List<String>> translate(List<String> texts, String sourceLocale, String targetLocale);

    /** @return the codes of the languages it translates between */
    Set<String> getLanguageCodes();

    /** @return the names of its languages by their codes */
    Map<String, String> getLanguages(String targetLocale);
}
