package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Helpers of the Xtext node model.
 */
public final class XtextUtils
{
    private XtextUtils()
    {
    }

    /**
     * Walks the tree depth first, in text order: each composite node, then, when the visitor asks
     * to, its children. Stops when a leaf's visit says so.
     *
     * @return whether the walk went to the end
     */
    public static boolean walkParseTree(ICompositeNode root, MultiTextEditParseTreeVisitor visitor)
    {
        if (!visitor.visit(root))
            return true;
        for (INode child : root.getChildren())
        {
            if (child instanceof ICompositeNode ? !walkParseTree((ICompositeNode)child, visitor)
                : !visitor.visit((ILeafNode)child))
                return false;
        }
        return true;
    }
}
