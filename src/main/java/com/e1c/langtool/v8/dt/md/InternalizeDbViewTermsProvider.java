package com.e1c.langtool.v8.dt.md;

import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The terms of the database views of metadata objects (their standard attributes and tables),
 * English and Russian.
 */
@Singleton
public class InternalizeDbViewTermsProvider
{
    private static final String[] TERMS = ("Ref Ссылка Description Наименование Code Код DeletionMark ПометкаУдаления " //$NON-NLS-1$
        + "Date Дата Number Номер Posted Проведен Parent Родитель Owner Владелец IsFolder ЭтоГруппа " //$NON-NLS-1$
        + "Period Период Recorder Регистратор LineNumber НомерСтроки Active Активность " //$NON-NLS-1$
        + "Presentation Представление PredefinedDataName ИмяПредопределенныхДанных").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    private final Map<String, String> english = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, String> russian = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public InternalizeDbViewTermsProvider()
    {
        for (int i = 0; i < TERMS.length; i += 2)
        {
            english.put(TERMS[i], TERMS[i + 1]);
            russian.put(TERMS[i + 1], TERMS[i]);
        }
    }

    /**
     * @param isRussian whether to give the Russian term of an English one, or else the English
     *     term of a Russian one
     * @return the term in the other language, or null when it is no term of the views
     */
    public String getInternalizeEnumValue(String term, boolean isRussian)
    {
        return (isRussian ? english : russian).get(term);
    }

    /** @return the other language's term of each term: by the Russian terms, or by the English ones */
    public Map<String, String> getTerms(boolean russianTerms)
    {
        return Collections.unmodifiableMap(russianTerms ? russian : english);
    }
}
