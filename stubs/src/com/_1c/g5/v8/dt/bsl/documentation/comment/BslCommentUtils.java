package com._1c.g5.v8.dt.bsl.documentation.comment;

import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.model.Method;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: comments of BSL code and the reading of documentation comments (see
 * {@link TemplateCommentParser} for the form they are read in).
 */
public final class BslCommentUtils
{
    private static final String COMMENT_START = "//"; //$NON-NLS-1$

    private static final BslMultiLineCommentDocumentationProvider PROVIDER =
        new BslMultiLineCommentDocumentationProvider();

    private BslCommentUtils()
    {
    }

    /** @return whether the leaf is a {@code //} comment */
    public static boolean isCommentNode(ILeafNode node)
    {
        return node.isHidden() && node.getText().startsWith(COMMENT_START);
    }

    /**
     * @param method a method
     * @return whether the documentation comment of the method starts with {@code Deprecated.} or
     *     {@code Устарела.}, in any case
     */
    public static boolean isDeprecated(Method method)
    {
        for (INode node : PROVIDER.getDocumentationNodes(method))
        {
            String text = node.getText().strip();
            while (text.startsWith("/")) //$NON-NLS-1$
                text = text.substring(1).strip();
            if (!text.isEmpty())
                return BslDocumentationComment.startsWithDeprecated(text);
        }
        return false;
    }

    /**
     * Reads a documentation comment that documents no method (e.g. of a variable).
     *
     * @param lines the comment lines, each as the text of its comment node ({@code //} first);
     *     line numbers of the parts index this list, offsets count from each line's start
     * @param oldFormat whether the project writes comments in the old format (headers may lack
     *     their colon)
     * @return the comment, or {@code null} when the list is {@code null}
     */
    public static BslDocumentationComment parseTemplateComment(List<String> lines, boolean oldFormat)
    {
        if (lines == null)
            return null;
        return new TemplateCommentParser(lines, oldFormat).parse(null);
    }

    /**
     * Reads the documentation comment of a method.
     *
     * @param lines the comment lines, each as the text of its comment node ({@code //} first)
     * @param method the method the comment documents
     * @param oldFormat whether the project writes comments in the old format
     * @return the comment, whose {@link BslDocumentationComment#getMethod()} is the method; not
     *     {@code null}
     */
    public static BslDocumentationComment parseTemplateComment(List<String> lines, Method method, boolean oldFormat)
    {
        return new TemplateCommentParser(lines == null ? List.of() : lines, oldFormat).parse(method);
    }

    /**
     * Reads the documentation comment above a function, empty when it has none.
     *
     * @param function the function
     * @param oldFormat whether the project writes comments in the old format
     * @param provider gives the comment nodes above the function
     * @return the comment, whose line numbers index {@code provider.getDocumentationNodes(function)};
     *     not {@code null}
     */
    public static BslDocumentationComment parseTemplateComment(Function function, boolean oldFormat,
        BslMultiLineCommentDocumentationProvider provider)
    {
        List<String> lines = new ArrayList<>();
        for (INode node : provider.getDocumentationNodes(function))
            lines.add(node.getText().strip());
        return parseTemplateComment(lines, function, oldFormat);
    }

    /**
     * @param text a text
     * @return the text without white space at its ends, the position where it starts in the given
     *     text and the position after its end
     */
    public static Triple<String, Integer, Integer> trim(String text)
    {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start)))
            start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        return Tuples.create(text.substring(start, end), start, end);
    }
}
