package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host IDE: a tag of a documentation comment, a comment line that starts with
 * {@code @}: the tag name, its parameters (words separated by commas or spaces) and, after a
 * dash standing alone, a description; e.g. {@code @skip-check method-too-long - generated code}.
 */
public class TagPart
    implements IDescriptionPart
{
    /** A dash standing alone between the parameters and the description. */
    private static final Pattern SEPARATOR = Pattern.compile("(?:^|\\s)-(?:\\s|$)"); //$NON-NLS-1$

    private static final Pattern PARAMETER_SEPARATOR = Pattern.compile("[,;\\s]+"); //$NON-NLS-1$

    private final IDescriptionPart parent;

    private final int lineNumber;

    private final int offset;

    private final String content;

    private final String tagName;

    private final List<String> parameters = new ArrayList<>();

    private final String description;

    private final int descriptionOffset;

    /**
     * @param parent the description the tag belongs to, may be {@code null}
     * @param lineNumber the index of the comment line
     * @param offset the position of the {@code @} in the comment line, the leading {@code //}
     *     counted
     * @param content the tag as it is written, from the {@code @} to the end of the line
     */
    public TagPart(IDescriptionPart parent, int lineNumber, int offset, String content)
    {
        this.parent = parent;
        this.lineNumber = lineNumber;
        this.offset = offset;
        this.content = content;
        int start = content.startsWith("@") ? 1 : 0; //$NON-NLS-1$
        int nameEnd = start;
        while (nameEnd < content.length() && !Character.isWhitespace(content.charAt(nameEnd)))
            nameEnd++;
        tagName = content.substring(start, nameEnd);
        String rest = content.substring(nameEnd);
        Matcher separator = SEPARATOR.matcher(rest);
        String parameterText = rest;
        String descriptionText = ""; //$NON-NLS-1$
        int descriptionStart = content.length();
        if (separator.find())
        {
            parameterText = rest.substring(0, separator.start());
            int from = separator.end();
            while (from < rest.length() && Character.isWhitespace(rest.charAt(from)))
                from++;
            descriptionText = rest.substring(from).strip();
            descriptionStart = nameEnd + from;
        }
        for (String parameter : PARAMETER_SEPARATOR.split(parameterText.strip()))
        {
            if (!parameter.isEmpty())
                parameters.add(parameter);
        }
        description = descriptionText;
        descriptionOffset = offset + descriptionStart;
    }

    /** @return the description the tag belongs to, may be {@code null} */
    public IDescriptionPart getParent()
    {
        return parent;
    }

    @Override
    public int getLineNumber()
    {
        return lineNumber;
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    /** @return the tag as it is written, from the {@code @} */
    public String getContent()
    {
        return content;
    }

    /** @return the name of the tag without the {@code @}, e.g. {@code skip-check} */
    public String getTagName()
    {
        return tagName;
    }

    /** @return the parameters of the tag, in order, not {@code null} */
    public List<String> getParameters()
    {
        return Collections.unmodifiableList(parameters);
    }

    /** @return the description after the dash, or an empty string */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the position of the description in the comment line, the leading {@code //}
     *     counted; the end of the tag when it has no description
     */
    public int getDescriptionOffset()
    {
        return descriptionOffset;
    }

    @Override
    public String toString()
    {
        return "Tag[" + lineNumber + ":" + offset + "] @" + tagName + " " + parameters //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            + " \"" + description + "\"@" + descriptionOffset; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
