package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE: a type section of a documentation comment, one way a parameter,
 * field or returned value may be: its types (e.g. {@code String, Array of Number}) and the
 * description written after them, from the dash on (e.g. {@code - the name}) and on the following
 * lines. Its line and offset are those of its first type; it has no header keyword.
 */
public class TypeSection
    extends BslDocumentationComment.Section
{
    private final List<TypeDefinition> typeDefinitions = new ArrayList<>();

    /**
     * @param lineNumber the index of the comment line
     * @param offset the position of the first type (or of the description when there is no type)
     *     in its line, the leading {@code //} counted
     */
    public TypeSection(int lineNumber, int offset)
    {
        super(lineNumber, offset, 0);
    }

    /** @return the types in order; the list can be changed */
    public List<TypeDefinition> getTypeDefinitions()
    {
        return typeDefinitions;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, ""); //$NON-NLS-1$
        return sb.toString().strip();
    }

    void appendTo(StringBuilder sb, String indent)
    {
        sb.append('\n').append(indent).append("TypeSection[").append(getLineNumber()).append(':') //$NON-NLS-1$
            .append(getOffset()).append("] ").append(getDescription()); //$NON-NLS-1$
        for (TypeDefinition type : typeDefinitions)
            type.appendTo(sb, indent + "  "); //$NON-NLS-1$
    }

    /**
     * A type of a type section: its name (e.g. {@code Array}), the types it contains (after
     * {@code of} or {@code из}), the fields of a structure type (the {@code *} lines below it) and
     * the link that stands for its fields (a {@code * See ...} line).
     */
    public static class TypeDefinition
        implements IDescriptionPart
    {
        private final int lineNumber;

        private final int nameOffset;

        private final String typeName;

        private final List<TypeDefinition> containTypes = new ArrayList<>();

        private final List<FieldDefinition> fieldDefinitionExtension = new ArrayList<>();

        private LinkPart linkToExtensionFields;

        /**
         * @param lineNumber the index of the comment line
         * @param nameOffset the position of the type name in its line, the leading {@code //}
         *     counted
         * @param typeName the type name as it is written
         */
        public TypeDefinition(int lineNumber, int nameOffset, String typeName)
        {
            this.lineNumber = lineNumber;
            this.nameOffset = nameOffset;
            this.typeName = typeName;
        }

        /** @return the type name as it is written, e.g. {@code Array}; empty for a link */
        public String getTypeName()
        {
            return typeName;
        }

        @Override
        public int getLineNumber()
        {
            return lineNumber;
        }

        /** @return the position of the type name in its line, the leading {@code //} counted */
        public int getNameOffset()
        {
            return nameOffset;
        }

        @Override
        public int getOffset()
        {
            return nameOffset;
        }

        /** @return the types contained, e.g. {@code Number} of {@code Array of Number}; can be changed */
        public List<TypeDefinition> getContainTypes()
        {
            return containTypes;
        }

        /** @return the fields given on the {@code *} lines below the type; can be changed */
        public List<FieldDefinition> getFieldDefinitionExtension()
        {
            return fieldDefinitionExtension;
        }

        /** @return the link that stands for the fields of the type, or {@code null} */
        public LinkPart getLinkToExtensionFields()
        {
            return linkToExtensionFields;
        }

        /** @param linkToExtensionFields the link that stands for the fields of the type */
        public void setLinkToExtensionFields(LinkPart linkToExtensionFields)
        {
            this.linkToExtensionFields = linkToExtensionFields;
        }

        @Override
        public String toString()
        {
            return "Type[" + lineNumber + ":" + nameOffset + "] " + typeName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        void appendTo(StringBuilder sb, String indent)
        {
            sb.append('\n').append(indent).append(this);
            if (linkToExtensionFields != null)
                sb.append(" fields ").append(linkToExtensionFields); //$NON-NLS-1$
            for (TypeDefinition type : containTypes)
                type.appendTo(sb, indent + "  of "); //$NON-NLS-1$
            for (FieldDefinition field : fieldDefinitionExtension)
                field.appendTo(sb, indent + "  * "); //$NON-NLS-1$
        }
    }

    /**
     * A type given by a link ({@code See Module.Function}), e.g. in {@code Array of See X}: its
     * type name is empty, its offset that of the link.
     */
    public static class LinkContainsTypeDefinition
        extends TypeDefinition
    {
        private final LinkPart link;

        /**
         * @param lineNumber the index of the comment line
         * @param offset the position of the link in its line, the leading {@code //} counted
         * @param initialContent the link as it is written
         */
        public LinkContainsTypeDefinition(int lineNumber, int offset, String initialContent)
        {
            super(lineNumber, offset, ""); //$NON-NLS-1$
            this.link = new LinkPart(this, lineNumber, offset, initialContent);
        }

        /** @return the link, whose parent is this type */
        public LinkPart getLink()
        {
            return link;
        }

        @Override
        public String toString()
        {
            return "LinkType[" + getLineNumber() + ":" + getNameOffset() + "] " + link; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * A parameter (in {@code Parameters:}) or a field of a structure type (a {@code *} line): its
     * name, its type sections (the types after the name, and the lines starting with a dash that
     * give other types) and its description, the text written after the name when no type is
     * given.
     */
    public static class FieldDefinition
        implements IDescriptionPart
    {
        private final int lineNumber;

        private final int nameOffset;

        private final String name;

        private final List<TypeSection> typeSections = new ArrayList<>();

        private final BslDocumentationComment.Description description;

        /**
         * @param lineNumber the index of the comment line
         * @param nameOffset the position of the name in its line, the leading {@code //} counted
         * @param name the name as it is written, quotes included
         */
        public FieldDefinition(int lineNumber, int nameOffset, String name)
        {
            this.lineNumber = lineNumber;
            this.nameOffset = nameOffset;
            this.name = name;
            this.description = new BslDocumentationComment.Description(this, lineNumber, nameOffset + name.length());
        }

        /** @return the name as it is written, e.g. {@code Name} or {@code "Name"} */
        public String getName()
        {
            return name;
        }

        @Override
        public int getLineNumber()
        {
            return lineNumber;
        }

        /** @return the position of the name in its line, the leading {@code //} counted */
        public int getNameOffset()
        {
            return nameOffset;
        }

        @Override
        public int getOffset()
        {
            return nameOffset;
        }

        /** @return the type sections in order; the list can be changed */
        public List<TypeSection> getTypeSections()
        {
            return typeSections;
        }

        /** @return the description written after the name when no type is given; not {@code null} */
        public BslDocumentationComment.Description getDescription()
        {
            return description;
        }

        @Override
        public String toString()
        {
            return "Field[" + lineNumber + ":" + nameOffset + "] " + name; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        void appendTo(StringBuilder sb, String indent)
        {
            sb.append('\n').append(indent).append(this).append(' ').append(description);
            for (TypeSection section : typeSections)
                section.appendTo(sb, indent.replace('*', ' ') + "  "); //$NON-NLS-1$
        }
    }
}
