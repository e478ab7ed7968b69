package com._1c.g5.v8.dt.bsl.documentation.comment;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Description;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ParametersSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ReturnSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Section;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.LinkContainsTypeDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition;
import com._1c.g5.v8.dt.bsl.model.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the host IDE: reads the lines of a documentation comment into a
 * {@link BslDocumentationComment}.
 * <p>
 * Each line is taken from after its leading {@code //} (a line without one from its start).
 * The lines up to the first section header make the description: text, links ({@code See X},
 * {@code См. X}, also in parentheses) and tags (a line starting with {@code @}). A header, in
 * English or Russian and in any case, starts its section; text after the header's colon is read
 * as the section's first line. In the old format a header may also lack its colon.
 * <ul>
 * <li>{@code Parameters:}: a line {@code Name - Types - description} (or {@code Name - description},
 * or {@code Name}) that is indented no deeper than the first one starts a parameter;</li>
 * <li>{@code Returns:}: a line {@code Types - description} (or {@code Types:}, or the types alone
 * when they start with capitals) indented no deeper than the first one starts a type section;</li>
 * <li>in both, a line {@code - Types - description} adds a type section to the last parameter,
 * field or returned value indented less deeply, and a line {@code * Name - Types - description}
 * ({@code **} one level deeper, and so on) a field to the last type given above it that is no
 * primitive type (in {@code Array of Structure} to {@code Structure}); a line {@code * See X}
 * gives the link to the type's fields instead; any other line continues the last
 * description;</li>
 * <li>{@code Example:} and {@code Call options:}: each line is text of the section.</li>
 * </ul>
 * Types are names, {@code Name of Types} ({@code из} in Russian) for collections, or links, and
 * are separated by commas. The description of a type section, parameter or field starts at its
 * dash, which it keeps.
 */
final class TemplateCommentParser
{
    private enum Kind
    {
        DESCRIPTION, PARAMETERS, RETURNS, EXAMPLE, CALL_OPTIONS
    }

    /** The header keywords of each kind of section, with their colon. */
    private static final Object[][] HEADERS = { //
        { Kind.PARAMETERS, "Parameters:" }, //$NON-NLS-1$
        { Kind.PARAMETERS, "Параметры:" }, //$NON-NLS-1$
        { Kind.RETURNS, "Returns:" }, //$NON-NLS-1$
        { Kind.RETURNS, "Возвращаемое значение:" }, //$NON-NLS-1$
        { Kind.EXAMPLE, "Example:" }, //$NON-NLS-1$
        { Kind.EXAMPLE, "Пример:" }, //$NON-NLS-1$
        { Kind.CALL_OPTIONS, "Call options:" }, //$NON-NLS-1$
        { Kind.CALL_OPTIONS, "Варианты вызова:" }, //$NON-NLS-1$
    };

    /** Types that have no fields: a field line goes to another type of the section if it has one. */
    private static final Set<String> PRIMITIVE_TYPES = Set.of("undefined", "неопределено", "null", "string", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "строка", "number", "число", "boolean", "булево", "date", "дата"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    private final List<String> lines;

    private final boolean oldFormat;

    private BslDocumentationComment comment;

    private Kind kind = Kind.DESCRIPTION;

    private Section section;

    /** The indent of the first parameter or returned value of the section, or -1. */
    private int itemIndent;

    /** The type sections of the last parameter, or the returned values. */
    private List<TypeSection> itemSections;

    /** The last field of each level (level 1 first) and the indents of their lines. */
    private final List<FieldDefinition> fields = new ArrayList<>();

    private final List<Integer> fieldIndents = new ArrayList<>();

    /** Where a line that starts nothing new goes. */
    private Description continuation;

    TemplateCommentParser(List<String> lines, boolean oldFormat)
    {
        this.lines = lines;
        this.oldFormat = oldFormat;
    }

    BslDocumentationComment parse(Method method)
    {
        int first = 0;
        while (first < lines.size() && text(line(first), contentStart(line(first))).isEmpty())
            first++;
        comment = new BslDocumentationComment(method, first < lines.size() ? first : 0);
        continuation = comment.getDescription();
        for (int i = 0; i < lines.size(); i++)
        {
            String line = line(i);
            int start = contentStart(line);
            int textStart = skipSpaces(line, start);
            String text = text(line, start);
            if (text.isEmpty())
                continue;
            int indent = textStart - start;
            Object[] header = header(text);
            if (header != null)
            {
                int length = (Integer)header[1];
                startSection((Kind)header[0], i, textStart, length);
                int restStart = skipSpaces(line, textStart + length);
                String rest = text(line, restStart);
                if (!rest.isEmpty())
                    processLine(i, restStart, rest, restStart - start);
                continue;
            }
            processLine(i, textStart, text, indent);
        }
        return comment;
    }

    // ---------------------------------------------------------------- lines

    private String line(int index)
    {
        String line = lines.get(index);
        return line == null ? "" : line; //$NON-NLS-1$
    }

    /** @return where the text of the line starts: after its leading {@code //}, or 0 */
    private static int contentStart(String line)
    {
        int p = skipSpaces(line, 0);
        return line.startsWith("//", p) ? p + 2 : 0; //$NON-NLS-1$
    }

    /** @return the text of the line from the position, without white space at either end */
    private static String text(String line, int start)
    {
        return line.substring(Math.min(start, line.length())).strip();
    }

    private static int skipSpaces(String text, int from)
    {
        int p = from;
        while (p < text.length() && Character.isWhitespace(text.charAt(p)))
            p++;
        return p;
    }

    /** @return the kind of section and the length of its keyword when the text starts with a header */
    private Object[] header(String text)
    {
        for (Object[] header : HEADERS)
        {
            String keyword = (String)header[1];
            if (text.regionMatches(true, 0, keyword, 0, keyword.length()))
                return new Object[] { header[0], keyword.length() };
            // The old format also knows the headers without their colon, on a line of their own.
            if (oldFormat && text.equalsIgnoreCase(keyword.substring(0, keyword.length() - 1)))
                return new Object[] { header[0], keyword.length() - 1 };
        }
        return null;
    }

    private void startSection(Kind newKind, int lineNumber, int offset, int length)
    {
        kind = newKind;
        switch (newKind)
        {
        case PARAMETERS:
            if (comment.getParametersSection() == null)
                comment.setParametersSection(new ParametersSection(lineNumber, offset, length));
            section = comment.getParametersSection();
            itemSections = null;
            break;
        case RETURNS:
            if (comment.getReturnSection() == null)
                comment.setReturnSection(new ReturnSection(lineNumber, offset, length));
            section = comment.getReturnSection();
            itemSections = comment.getReturnSection().getReturnTypes();
            break;
        case EXAMPLE:
            if (comment.getExampleSection() == null)
                comment.setExampleSection(new Section(lineNumber, offset, length));
            section = comment.getExampleSection();
            break;
        default:
            if (comment.getCallOptionsSection() == null)
                comment.setCallOptionsSection(new Section(lineNumber, offset, length));
            section = comment.getCallOptionsSection();
            break;
        }
        itemIndent = -1;
        fields.clear();
        fieldIndents.clear();
        continuation = section.getDescription();
    }

    private void processLine(int lineNumber, int offset, String text, int indent)
    {
        switch (kind)
        {
        case DESCRIPTION:
            addText(comment.getDescription(), lineNumber, offset, text);
            break;
        case EXAMPLE:
        case CALL_OPTIONS:
            section.getDescription().addPart(new TextPart(section.getDescription(), lineNumber, offset, text));
            break;
        default:
            processStructuredLine(lineNumber, offset, text, indent);
            break;
        }
    }

    // ---------------------------------------------------------------- parameters and returned values

    private void processStructuredLine(int lineNumber, int offset, String text, int indent)
    {
        if (text.startsWith("*")) //$NON-NLS-1$
        {
            int depth = 0;
            while (depth < text.length() && text.charAt(depth) == '*')
                depth++;
            int p = skipSpaces(text, depth);
            if (processField(lineNumber, offset, text, p, depth, indent))
                return;
        }
        else if (text.startsWith("-") && !text.startsWith("--")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (processOtherTypes(lineNumber, offset, text, indent))
                return;
        }
        else if (kind == Kind.PARAMETERS && (itemIndent < 0 || indent <= itemIndent))
        {
            if (processParameter(lineNumber, offset, text, indent))
                return;
        }
        else if (kind == Kind.RETURNS && (itemIndent < 0 || indent <= itemIndent))
        {
            TypeList types = parseTypes(lineNumber, offset, text, 0);
            if (types != null)
            {
                itemIndent = itemIndent < 0 ? indent : itemIndent;
                fields.clear();
                fieldIndents.clear();
                continuation = addTypeSection(itemSections, lineNumber, offset, text, 0, types).getDescription();
                return;
            }
        }
        addText(continuation, lineNumber, offset, text);
    }

    /** A parameter: {@code Name - Types - description}, {@code Name - description} or {@code Name}. */
    private boolean processParameter(int lineNumber, int offset, String text, int indent)
    {
        int nameEnd = nameEnd(text, 0);
        if (nameEnd == 0 || !Character.isLetter(text.charAt(0)) && text.charAt(0) != '_')
            return false;
        int p = skipSpaces(text, nameEnd);
        if (p < text.length() && text.charAt(p) != '-')
            return false;
        FieldDefinition parameter = new FieldDefinition(lineNumber, offset, text.substring(0, nameEnd));
        ((ParametersSection)section).getParameterDefinitions().add(parameter);
        itemIndent = itemIndent < 0 ? indent : itemIndent;
        itemSections = parameter.getTypeSections();
        fields.clear();
        fieldIndents.clear();
        continuation = fillDefinition(parameter, lineNumber, offset, text, p);
        return true;
    }

    /** A field: {@code * Name - Types - description}, or {@code * See X} for the fields of the type. */
    private boolean processField(int lineNumber, int offset, String text, int nameStart, int depth, int indent)
    {
        // The field belongs to the last field one level up, or on the first level to the parameter
        // or returned value.
        int parentLevel = Math.min(depth - 1, fields.size());
        List<TypeSection> ownerSections = parentLevel > 0 ? fields.get(parentLevel - 1).getTypeSections() : itemSections;
        TypeDefinition owner = ownerSections == null ? null : fieldOwner(ownerSections);
        if (owner == null)
            return false;
        if (LinkPart.keywordAt(text, nameStart) != null)
        {
            int end = linkEnd(text, nameStart);
            if (end > 0)
            {
                owner.setLinkToExtensionFields(
                    new LinkPart(owner, lineNumber, offset + nameStart, text.substring(nameStart, end)));
                return true;
            }
        }
        int nameEnd = nameEnd(text, nameStart);
        if (nameEnd == nameStart)
            return false;
        int p = skipSpaces(text, nameEnd);
        if (p < text.length() && text.charAt(p) != '-')
            return false;
        FieldDefinition field = new FieldDefinition(lineNumber, offset + nameStart, text.substring(nameStart, nameEnd));
        owner.getFieldDefinitionExtension().add(field);
        while (fields.size() > parentLevel)
        {
            fields.remove(fields.size() - 1);
            fieldIndents.remove(fieldIndents.size() - 1);
        }
        fields.add(field);
        fieldIndents.add(indent);
        continuation = fillDefinition(field, lineNumber, offset, text, p);
        return true;
    }

    /** A line {@code - Types - description}: another type section of the last definition above. */
    private boolean processOtherTypes(int lineNumber, int offset, String text, int indent)
    {
        List<TypeSection> target = itemIndent >= 0 && indent <= itemIndent ? itemSections : null;
        if (target == null)
        {
            // The last field indented less deeply than the line, else the parameter or returned value.
            target = itemSections;
            for (int level = fields.size() - 1; level >= 0; level--)
            {
                if (fieldIndents.get(level) < indent)
                {
                    target = fields.get(level).getTypeSections();
                    for (int deeper = fields.size() - 1; deeper > level; deeper--)
                    {
                        fields.remove(deeper);
                        fieldIndents.remove(deeper);
                    }
                    break;
                }
            }
        }
        else
        {
            fields.clear();
            fieldIndents.clear();
        }
        if (target == null)
            return false;
        int p = skipSpaces(text, 1);
        TypeList types = parseTypes(lineNumber, offset, text, p);
        if (types == null)
            return false;
        if (kind == Kind.RETURNS && itemIndent < 0)
            itemIndent = indent;
        continuation = addTypeSection(target, lineNumber, offset, text, p, types).getDescription();
        return true;
    }

    /**
     * Reads what follows the name of a parameter or field: from the dash at {@code p}, types and a
     * description, or a description alone.
     *
     * @return the description that the following lines continue
     */
    private Description fillDefinition(FieldDefinition definition, int lineNumber, int offset, String text, int p)
    {
        if (p >= text.length() || text.charAt(p) != '-')
            return definition.getDescription();
        int typesStart = skipSpaces(text, p + 1);
        TypeList types = parseTypes(lineNumber, offset, text, typesStart);
        if (types == null)
        {
            addText(definition.getDescription(), lineNumber, offset + p, text.substring(p));
            return definition.getDescription();
        }
        return addTypeSection(definition.getTypeSections(), lineNumber, offset, text, typesStart, types)
            .getDescription();
    }

    private TypeSection addTypeSection(List<TypeSection> target, int lineNumber, int offset, String text,
        int typesStart, TypeList types)
    {
        TypeSection typeSection = new TypeSection(lineNumber, offset + typesStart);
        typeSection.getTypeDefinitions().addAll(types.definitions);
        if (types.descriptionStart >= 0)
        {
            addText(typeSection.getDescription(), lineNumber, offset + types.descriptionStart,
                text.substring(types.descriptionStart));
        }
        target.add(typeSection);
        return typeSection;
    }

    /** @return the type of the sections that fields belong to, or {@code null} */
    private static TypeDefinition fieldOwner(List<TypeSection> sections)
    {
        if (sections.isEmpty())
            return null;
        List<TypeDefinition> definitions = sections.get(sections.size() - 1).getTypeDefinitions();
        if (definitions.isEmpty())
            return null;
        TypeDefinition owner = definitions.get(definitions.size() - 1);
        for (int i = definitions.size() - 1; i >= 0; i--)
        {
            if (!PRIMITIVE_TYPES.contains(definitions.get(i).getTypeName().toLowerCase(Locale.ROOT)))
            {
                owner = definitions.get(i);
                break;
            }
        }
        // In "Array of Structure" the fields are those of the structure.
        while (!owner.getContainTypes().isEmpty())
        {
            TypeDefinition contained = owner.getContainTypes().get(owner.getContainTypes().size() - 1);
            if (contained instanceof LinkContainsTypeDefinition)
                break;
            owner = contained;
        }
        return owner;
    }

    // ---------------------------------------------------------------- types

    /** Types read from a line: the definitions, and where the description starts (its dash) or -1. */
    private static final class TypeList
    {
        final List<TypeDefinition> definitions = new ArrayList<>();

        int descriptionStart = -1;
    }

    /** A type read from a line and where it ends. */
    private static final class Item
    {
        final TypeDefinition definition;

        final int end;

        final boolean capital;

        Item(TypeDefinition definition, int end, boolean capital)
        {
            this.definition = definition;
            this.end = end;
            this.capital = capital;
        }
    }

    /**
     * Reads types separated by commas from the position. They count when a dash (the start of the
     * description) or a colon ending the line follows them; or the end of the line, when every
     * type starts with a capital and they are not links alone.
     *
     * @return the types, or {@code null} when the text there gives none
     */
    private static TypeList parseTypes(int lineNumber, int offset, String text, int from)
    {
        TypeList list = new TypeList();
        boolean capital = true;
        boolean linksOnly = true;
        int p = from;
        while (true)
        {
            Item item = parseItem(lineNumber, offset, text, p);
            if (item == null)
                return null;
            list.definitions.add(item.definition);
            capital &= item.capital;
            linksOnly &= item.definition instanceof LinkContainsTypeDefinition;
            p = skipSpaces(text, item.end);
            if (p < text.length() && text.charAt(p) == ',')
            {
                p = skipSpaces(text, p + 1);
                continue;
            }
            break;
        }
        if (p < text.length() && text.charAt(p) == '-')
        {
            list.descriptionStart = p;
            return list;
        }
        if (p < text.length() && text.charAt(p) == ':' && skipSpaces(text, p + 1) == text.length())
            return list;
        if (p == text.length() && capital && !linksOnly)
            return list;
        return null;
    }

    private static Item parseItem(int lineNumber, int offset, String text, int p)
    {
        if (p >= text.length())
            return null;
        if (LinkPart.keywordAt(text, p) != null)
        {
            int end = linkEnd(text, p);
            if (end < 0)
                return null;
            return new Item(new LinkContainsTypeDefinition(lineNumber, offset + p, text.substring(p, end)), end, true);
        }
        char first = text.charAt(p);
        if (!Character.isLetter(first) && first != '_' && first != '?')
            return null;
        int end = p;
        while (end < text.length() && isTypeNameChar(text.charAt(end)))
            end++;
        while (end > p && text.charAt(end - 1) == '.')
            end--;
        TypeDefinition definition = new TypeDefinition(lineNumber, offset + p, text.substring(p, end));
        boolean capital = Character.isUpperCase(first) || first == '?';
        int q = skipSpaces(text, end);
        if (q > end && (isWord(text, q, "of") || isWord(text, q, "из"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            Item contained = parseItem(lineNumber, offset, text, skipSpaces(text, q + 2));
            if (contained != null && contained.capital)
            {
                definition.getContainTypes().add(contained.definition);
                return new Item(definition, contained.end, capital);
            }
        }
        return new Item(definition, end, capital);
    }

    private static boolean isTypeNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '?';
    }

    private static boolean isWord(String text, int p, String word)
    {
        return text.regionMatches(true, p, word, 0, word.length()) && p + word.length() < text.length()
            && Character.isWhitespace(text.charAt(p + word.length()));
    }

    /**
     * @return the end of the name (of a parameter or field) at the position: letters, digits,
     *     {@code _ . ?}, or a text in quotes; the position itself when there is none
     */
    private static int nameEnd(String text, int p)
    {
        if (p < text.length() && text.charAt(p) == '"')
        {
            int close = text.indexOf('"', p + 1);
            return close < 0 ? p : close + 1;
        }
        int end = p;
        while (end < text.length() && isTypeNameChar(text.charAt(end)))
            end++;
        while (end > p && text.charAt(end - 1) == '.')
            end--;
        return end;
    }

    // ---------------------------------------------------------------- text, links and tags

    /**
     * @return the end of the link whose keyword is at the position: the end of its target (no
     *     white space, commas or parentheses, and no full stop or colon at the end), or -1 when it
     *     has no target
     */
    private static int linkEnd(String text, int p)
    {
        String keyword = LinkPart.keywordAt(text, p);
        int start = skipSpaces(text, p + keyword.length());
        int end = start;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && ",()".indexOf(text.charAt(end)) < 0) //$NON-NLS-1$
            end++;
        while (end > start && ".:;!?".indexOf(text.charAt(end - 1)) >= 0) //$NON-NLS-1$
            end--;
        if (end == start || !Character.isLetterOrDigit(text.charAt(start)) && text.charAt(start) != '_')
            return -1;
        return end;
    }

    /**
     * Adds the text of a line (no white space at its ends) to the description: a tag when it
     * starts with {@code @}, else text and links.
     */
    private static void addText(Description description, int lineNumber, int offset, String text)
    {
        if (text.length() > 1 && text.charAt(0) == '@' && !Character.isWhitespace(text.charAt(1)))
        {
            description.addPart(new TagPart(description, lineNumber, offset, text));
            return;
        }
        int textStart = 0;
        int p = 0;
        while (p < text.length())
        {
            String keyword = LinkPart.keywordAt(text, p);
            // English links need the capital: "see" is a word of the text.
            boolean link = keyword != null && (p == 0 || !Character.isLetterOrDigit(text.charAt(p - 1)))
                && !keyword.equals("see") && !keyword.equals("SEE"); //$NON-NLS-1$ //$NON-NLS-2$
            int end = link ? linkEnd(text, p) : -1;
            if (end < 0)
            {
                p++;
                continue;
            }
            int start = p > 0 && text.charAt(p - 1) == '(' ? p - 1 : p;
            int contentEnd = end;
            int skipEnd = end;
            // A call's parentheses after the link belong to no part.
            boolean call = text.startsWith("()", end); //$NON-NLS-1$
            if (call)
                skipEnd += 2;
            // The closing parenthesis of "(See X)" is part of the link, unless a call's come first.
            if (start < p && skipEnd < text.length() && text.charAt(skipEnd) == ')')
            {
                skipEnd++;
                if (!call)
                    contentEnd = skipEnd;
            }
            addPlainText(description, lineNumber, offset, text, textStart, start);
            description.addPart(new LinkPart(description, lineNumber, offset + start, text.substring(start, contentEnd)));
            textStart = skipEnd;
            p = skipEnd;
        }
        addPlainText(description, lineNumber, offset, text, textStart, text.length());
    }

    private static void addPlainText(Description description, int lineNumber, int offset, String text, int from,
        int to)
    {
        int start = skipSpaces(text, from);
        int end = to;
        while (end > start && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        if (start < end)
            description.addPart(new TextPart(description, lineNumber, offset + start, text.substring(start, end)));
    }
}
