package com._1c.g5.v8.dt.bsl.documentation.comment;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Stand-in for the host IDE: finds the documentation comment of a model object (method, region,
 * statement, ...) in the Xtext node model: the {@code //} comment lines directly above the line
 * where the object's first token is, one after another with no empty line between them, each the
 * first thing on its line.
 */
@Singleton
public class BslMultiLineCommentDocumentationProvider
{
    /**
     * @param object a model object read with its node model, may be {@code null}
     * @return the hidden {@code //} comment leaves above the object, in text order; a new list that
     *     can be changed, empty when there is no such comment
     */
    public List<INode> getDocumentationNodes(EObject object)
    {
        LinkedList<INode> result = new LinkedList<>();
        INode node = object == null ? null : NodeModelUtils.findActualNodeFor(object);
        if (node == null)
            return new ArrayList<>(result);
        ILeafNode first = null;
        for (ILeafNode leaf : node.getLeafNodes())
        {
            if (!leaf.isHidden())
            {
                first = leaf;
                break;
            }
        }
        if (first == null)
            return new ArrayList<>(result);
        // A comment leaf ends with its line break, so a comment is taken only when no other line
        // break stands between it and the token or the comment taken last.
        for (ILeafNode leaf = previousLeaf(first); leaf != null && leaf.isHidden(); leaf = previousLeaf(leaf))
        {
            if (BslCommentUtils.isCommentNode(leaf))
            {
                if (lineBreaks(leaf.getText()) != 1 || !startsLine(leaf))
                    break;
                result.addFirst(leaf);
            }
            else if (!leaf.getText().isBlank() || lineBreaks(leaf.getText()) > 0)
                break;
        }
        return new ArrayList<>(result);
    }

    /** @return whether only white space is before the leaf on its line */
    private static boolean startsLine(ILeafNode leaf)
    {
        ILeafNode previous = previousLeaf(leaf);
        while (previous != null && previous.isHidden() && previous.getText().isBlank()
            && lineBreaks(previous.getText()) == 0)
            previous = previousLeaf(previous);
        return previous == null || previous.isHidden() && lineBreaks(previous.getText()) > 0;
    }

    private static int lineBreaks(String text)
    {
        int count = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // "\r\n" is one line break, a "\r" alone one too.
            if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))
                count++;
        }
        return count;
    }

    /** @return the leaf before the node in the whole node model, or {@code null} */
    private static ILeafNode previousLeaf(INode node)
    {
        INode current = node;
        while (current != null)
        {
            if (current.hasPreviousSibling())
            {
                current = current.getPreviousSibling();
                ILeafNode last = lastLeaf(current);
                if (last != null)
                    return last;
            }
            else
                current = current.getParent();
        }
        return null;
    }

    /** @return the last leaf in the node, or {@code null} when it has none */
    private static ILeafNode lastLeaf(INode node)
    {
        if (node instanceof ILeafNode)
            return (ILeafNode)node;
        if (node instanceof ICompositeNode)
        {
            for (INode child = ((ICompositeNode)node).getLastChild(); child != null;
                child = child.hasPreviousSibling() ? child.getPreviousSibling() : null)
            {
                ILeafNode last = lastLeaf(child);
                if (last != null)
                    return last;
            }
        }
        return null;
    }
}
