package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE: a parsed documentation comment of a method.
 */
public class BslDocumentationComment
{
    private final Description description = new Description(0, 0);

    public Description getDescription()
    {
        return description;
    }

    /**
     * The description of a comment or of one of its sections: its parts in order.
     */
    public static class Description
        implements IDescriptionPart
    {
        private final List<IDescriptionPart> parts = new ArrayList<>();

        private final int lineNumber;

        private final int offset;

        public Description(int lineNumber, int offset)
        {
            this.lineNumber = lineNumber;
            this.offset = offset;
        }

        public List<IDescriptionPart> getParts()
        {
            return parts;
        }

        public void addPart(IDescriptionPart part)
        {
            parts.add(part);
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
    }
}
