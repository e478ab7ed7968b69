package com._1c.g5.v8.dt.bsl.documentation.comment;

/**
 * Stand-in for the host IDE: a tag of a documentation comment, such as {@code @skip-check name}.
 */
public class TagPart
    extends TextPart
{
    public TagPart(IDescriptionPart parent, int lineNumber, int offset, String content)
    {
        super(parent, lineNumber, offset, content);
    }

    /** @return the tag as it is written */
    public String getContent()
    {
        return getText();
    }
}
