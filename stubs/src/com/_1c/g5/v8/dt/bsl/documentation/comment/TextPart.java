package com._1c.g5.v8.dt.bsl.documentation.comment;

/**
 * Stand-in for the host IDE: plain text of a documentation comment.
 */
public class TextPart
    implements IDescriptionPart
{
    private final IDescriptionPart parent;

    private final int lineNumber;

    private final int offset;

    private String text;

    public TextPart(IDescriptionPart parent, int lineNumber, int offset, String text)
    {
        this.parent = parent;
        this.lineNumber = lineNumber;
        this.offset = offset;
        this.text = text;
    }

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

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
