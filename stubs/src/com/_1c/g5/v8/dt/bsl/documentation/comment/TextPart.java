package com._1c.g5.v8.dt.bsl.documentation.comment;

/**
 * Stand-in for the host IDE: plain text of a documentation comment, on one comment line, without
 * white space at either end.
 */
public class TextPart
    implements IDescriptionPart
{
    private final IDescriptionPart parent;

    private final int lineNumber;

    private final int offset;

    private String text;

    /**
     * @param parent the description or definition the text belongs to, may be {@code null}
     * @param lineNumber the index of the comment line
     * @param offset the position of the text in the comment line, the leading {@code //} counted
     * @param text the text
     */
    public TextPart(IDescriptionPart parent, int lineNumber, int offset, String text)
    {
        this.parent = parent;
        this.lineNumber = lineNumber;
        this.offset = offset;
        this.text = text;
    }

    /** @return the description or definition the text belongs to, may be {@code null} */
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

    /** @return the text */
    public String getText()
    {
        return text;
    }

    /** @param text the new text; the offset stays */
    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return "Text[" + lineNumber + ":" + offset + "] \"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
