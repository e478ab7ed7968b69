package com.e1c.langtool.v8.dt.bsl.translator;

/**
 * Уровни проверки/исключения переменных из перевода. Настройка применяется как к локальным, так и к модульным переменным, в том числе к упрощенным наименованиям
 */
public enum VariableDuplicatesResolveLevel
{
    // Не проверять дубли для переменных
    DO_NOT_CHECK("doNotCheck"), //$NON-NLS-1$
    // Проверка переменных осуществляется на ключевые слова, на метаданные и на глобальный контекст, если есть пересечения на данных 3х провайдеров, то исключить из перевода
    CHECK_KEYWORDS("checkKeywords"), //$NON-NLS-1$
    // Проверка переменных осуществляется на переводы всех сущностей в пределах метода  и исключить из перевода, если вариант перевода уже встретился
    CHECK_ALL_PROPERTIES("checkAllProperties"); //$NON-NLS-1$

    private final String levelName;

    /**
     * levelName is the text form stored in settings and matched by parseValidationLevel.
     */
    private VariableDuplicatesResolveLevel(String levelName)
    {
        this.levelName = levelName;
    }

    public String getLevelName()
    {
        return levelName;
    }

    /**
     * Парсинг значения настройки проверки дублей для переменных
     * 
     * @param value
     *            - настройка в виде текста
     * @return - {@link VariableDuplicatesResolveLevel}
     */
    public static VariableDuplicatesResolveLevel parseValidationLevel(String value)
    {
        // The match is case-insensitive against levelName, not the constant name. For example,
        // "CHECKKEYWORDS" matches CHECK_KEYWORDS, but "CHECK_KEYWORDS" matches nothing.
        for (VariableDuplicatesResolveLevel level : VariableDuplicatesResolveLevel.values())
        {
            if (level.getLevelName().equalsIgnoreCase(value))
            {
                return level;
            }
        }

        // Unknown, empty or null input falls back to CHECK_KEYWORDS instead of failing.
        return CHECK_KEYWORDS;
    }
}
