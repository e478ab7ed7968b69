package com._1c.g5.v8.dt.bsl.documentation.comment;

import org.eclipse.xtext.nodemodel.ILeafNode;

/**
 * Stand-in for the host IDE: comments of BSL code.
 */
public final class BslCommentUtils
{
    private BslCommentUtils()
    {
    }

    /** @return whether the leaf is a {@code //} comment */
    public static boolean isCommentNode(ILeafNode node)
    {
        return node.isHidden() && node.getText().startsWith("//"); //$NON-NLS-1$
    }
}
