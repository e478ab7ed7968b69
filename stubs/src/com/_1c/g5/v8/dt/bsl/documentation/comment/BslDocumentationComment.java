package com._1c.g5.v8.dt.bsl.documentation.comment;

import com._1c.g5.v8.dt.bsl.model.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the host IDE: a parsed documentation comment, as {@link BslCommentUtils} reads it
 * from the comment lines above a method (or of a variable): the description, then the sections
 * {@code Parameters:} ({@code Параметры:}), {@code Returns:} ({@code Возвращаемое значение:}),
 * {@code Example:} ({@code Пример:}) and {@code Call options:} ({@code Варианты вызова:}), each
 * present only when the comment has its header. Line numbers and offsets are as
 * {@link IDescriptionPart} tells; the comment itself is the root part, at its first line that is
 * not empty.
 */
public class BslDocumentationComment
    implements IDescriptionPart
{
    private static final String[] DEPRECATED = { "deprecated.", "устарела." }; //$NON-NLS-1$ //$NON-NLS-2$

    private final Description description;

    private final Method method;

    private final int lineNumber;

    private ParametersSection parametersSection;

    private ReturnSection returnSection;

    private Section exampleSection;

    private Section callOptionsSection;

    /**
     * An empty comment.
     */
    public BslDocumentationComment()
    {
        this(null, 0);
    }

    /**
     * @param method the method the comment documents, or {@code null}
     * @param lineNumber the index of the comment's first line that is not empty
     */
    public BslDocumentationComment(Method method, int lineNumber)
    {
        this.method = method;
        this.lineNumber = lineNumber;
        this.description = new Description(this, lineNumber, 0);
    }

    /** @return the description of the comment, before any section; not {@code null} */
    public Description getDescription()
    {
        return description;
    }

    /** @return the section {@code Parameters:}, or {@code null} */
    public ParametersSection getParametersSection()
    {
        return parametersSection;
    }

    /** @return the section {@code Returns:}, or {@code null} */
    public ReturnSection getReturnSection()
    {
        return returnSection;
    }

    /** @return the section {@code Example:}, or {@code null} */
    public Section getExampleSection()
    {
        return exampleSection;
    }

    /** @return the section {@code Call options:}, or {@code null} */
    public Section getCallOptionsSection()
    {
        return callOptionsSection;
    }

    /** @return the method the comment documents, or {@code null} for a comment of a variable */
    public Method getMethod()
    {
        return method;
    }

    /** @return the index of the comment's first line that is not empty */
    @Override
    public int getLineNumber()
    {
        return lineNumber;
    }

    /** @return the offset of the description's first part, or 0 when the description is empty */
    @Override
    public int getOffset()
    {
        return description.getParts().isEmpty() ? 0 : description.getParts().get(0).getOffset();
    }

    /**
     * @return whether the description starts with {@code Deprecated.} or {@code Устарела.}, in
     *     any case
     */
    public boolean isDeprecated()
    {
        for (IDescriptionPart part : description.getParts())
        {
            if (!(part instanceof TextPart))
                return false;
            String text = ((TextPart)part).getText().strip();
            while (text.startsWith("/")) //$NON-NLS-1$
                text = text.substring(1).strip();
            if (text.isEmpty())
                continue;
            return startsWithDeprecated(text);
        }
        return false;
    }

    static boolean startsWithDeprecated(String text)
    {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : DEPRECATED)
        {
            if (lower.startsWith(keyword))
                return true;
        }
        return false;
    }

    void setParametersSection(ParametersSection parametersSection)
    {
        this.parametersSection = parametersSection;
    }

    void setReturnSection(ReturnSection returnSection)
    {
        this.returnSection = returnSection;
    }

    void setExampleSection(Section exampleSection)
    {
        this.exampleSection = exampleSection;
    }

    void setCallOptionsSection(Section callOptionsSection)
    {
        this.callOptionsSection = callOptionsSection;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("Comment[" + lineNumber + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        if (method != null)
            sb.append(" of ").append(method.getName()); //$NON-NLS-1$
        if (isDeprecated())
            sb.append(" deprecated"); //$NON-NLS-1$
        sb.append("\n  description: ").append(description.getParts()); //$NON-NLS-1$
        for (Section section : new Section[] { parametersSection, returnSection, exampleSection, callOptionsSection })
        {
            if (section != null)
                sb.append("\n  ").append(section); //$NON-NLS-1$
        }
        return sb.toString();
    }

    /**
     * The description of a comment, of one of its sections or of a definition: its parts in
     * order, one or more for each comment line.
     */
    public static class Description
        implements IDescriptionPart
    {
        private final List<IDescriptionPart> parts = new ArrayList<>();

        private final Object parent;

        private final int lineNumber;

        private final int offset;

        /**
         * A description that belongs to nothing.
         *
         * @param lineNumber the index of the comment line where the description begins
         * @param offset the position in that line where the description begins
         */
        public Description(int lineNumber, int offset)
        {
            this(null, lineNumber, offset);
        }

        /**
         * @param parent the comment, section or definition the description belongs to
         * @param lineNumber the index of the comment line where the description begins
         * @param offset the position in that line where the description begins
         */
        public Description(Object parent, int lineNumber, int offset)
        {
            this.parent = parent;
            this.lineNumber = lineNumber;
            this.offset = offset;
        }

        /** @return the parts, in order; the list can be changed */
        public List<IDescriptionPart> getParts()
        {
            return parts;
        }

        /** @param part a part to add at the end */
        public void addPart(IDescriptionPart part)
        {
            parts.add(part);
        }

        /**
         * @return the comment ({@link BslDocumentationComment}), section or definition the
         *     description belongs to, or {@code null}
         */
        public Object getParent()
        {
            return parent;
        }

        /** @return the line of the first part, or where the description begins when it has none */
        @Override
        public int getLineNumber()
        {
            return parts.isEmpty() ? lineNumber : parts.get(0).getLineNumber();
        }

        /** @return the offset of the first part, or where the description begins when it has none */
        @Override
        public int getOffset()
        {
            return parts.isEmpty() ? offset : parts.get(0).getOffset();
        }

        @Override
        public String toString()
        {
            return parts.toString();
        }
    }

    /**
     * A section of a comment, from its header (e.g. {@code Example:}) to the next header: the line
     * and offset of the header keyword, its length (the colon counted) and the description, the
     * text of the section's lines. A section without a header (a {@link TypeSection}) has a
     * keyword length of 0.
     */
    public static class Section
        implements IDescriptionPart
    {
        private final int lineNumber;

        private final int offset;

        private final int headerKeywordLength;

        private final Description description;

        /**
         * @param lineNumber the index of the header's comment line
         * @param offset the position of the header keyword in its line, the leading {@code //}
         *     counted
         * @param headerKeywordLength the length of the header keyword with its colon
         */
        public Section(int lineNumber, int offset, int headerKeywordLength)
        {
            this.lineNumber = lineNumber;
            this.offset = offset;
            this.headerKeywordLength = headerKeywordLength;
            this.description = new Description(this, lineNumber, offset + headerKeywordLength);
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

        /** @return the length of the header keyword, the colon counted, e.g. 11 for {@code Parameters:} */
        public int getHeaderKeywordLength()
        {
            return headerKeywordLength;
        }

        /** @return the description, the text of the section; not {@code null} */
        public Description getDescription()
        {
            return description;
        }

        @Override
        public String toString()
        {
            return "Section[" + lineNumber + ":" + offset + "+" + headerKeywordLength + "] " + description; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /**
     * The section {@code Parameters:}: a definition for each parameter (name, type sections,
     * description) and the description, text of the section that belongs to no parameter.
     */
    public static class ParametersSection
        extends Section
    {
        private final List<TypeSection.FieldDefinition> parameterDefinitions = new ArrayList<>();

        /**
         * @param lineNumber the index of the header's comment line
         * @param offset the position of the header keyword in its line
         * @param headerKeywordLength the length of the header keyword with its colon
         */
        public ParametersSection(int lineNumber, int offset, int headerKeywordLength)
        {
            super(lineNumber, offset, headerKeywordLength);
        }

        /** @return the parameters in order; the list can be changed */
        public List<TypeSection.FieldDefinition> getParameterDefinitions()
        {
            return parameterDefinitions;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder("Parameters[" + getLineNumber() + ":" + getOffset() + "+" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + getHeaderKeywordLength() + "] " + getDescription()); //$NON-NLS-1$
            for (TypeSection.FieldDefinition parameter : parameterDefinitions)
                parameter.appendTo(sb, "    "); //$NON-NLS-1$
            return sb.toString();
        }
    }

    /**
     * The section {@code Returns:}: a type section for each kind of returned value (types and
     * description) and the description, text of the section that belongs to no type section.
     */
    public static class ReturnSection
        extends Section
    {
        private final List<TypeSection> returnTypes = new ArrayList<>();

        /**
         * @param lineNumber the index of the header's comment line
         * @param offset the position of the header keyword in its line
         * @param headerKeywordLength the length of the header keyword with its colon
         */
        public ReturnSection(int lineNumber, int offset, int headerKeywordLength)
        {
            super(lineNumber, offset, headerKeywordLength);
        }

        /** @return the type sections in order; the list can be changed */
        public List<TypeSection> getReturnTypes()
        {
            return returnTypes;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder("Returns[" + getLineNumber() + ":" + getOffset() + "+" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + getHeaderKeywordLength() + "] " + getDescription()); //$NON-NLS-1$
            for (TypeSection section : returnTypes)
                section.appendTo(sb, "    "); //$NON-NLS-1$
            return sb.toString();
        }
    }
}
