package com.e1c.langtool.common;

/**
 * Predicates over strings that may be null.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text)
    {
        return !isNullOrEmpty(text);
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.isBlank();
    }

    /**
     * @return true when the text has no letter or digit, so nothing in it can be translated
     */
    public static boolean isNotWord(String text)
    {
        return text == null || text.codePoints().noneMatch(Character::isLetterOrDigit);
    }

    /**
     * @return true when the text is one word whose parts are joined in camel case, e.g. "someWord"
     */
    public static boolean isCamelCase(String text)
    {
        if (text == null || text.codePoints().anyMatch(Character::isWhitespace))
            return false;
        for (int i = 1; i < text.length(); i++)
        {
            if (Character.isLowerCase(text.charAt(i - 1)) && Character.isUpperCase(text.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * @return true when the text has letters and none of them is lower case
     */
    public static boolean isUpperCase(String text)
    {
        return text != null && text.codePoints().anyMatch(Character::isLetter)
            && text.codePoints().noneMatch(Character::isLowerCase);
    }

    /**
     * @return true when the text has letters and none of them is upper case
     */
    public static boolean isLowerCase(String text)
    {
        return text != null && text.codePoints().anyMatch(Character::isLetter)
            && text.codePoints().noneMatch(Character::isUpperCase);
    }
}
