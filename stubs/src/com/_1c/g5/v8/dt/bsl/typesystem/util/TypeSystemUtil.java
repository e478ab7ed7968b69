package com._1c.g5.v8.dt.bsl.typesystem.util;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Stand-in for the host IDE: helpers of the type system.
 */
public final class TypeSystemUtil
{
    private TypeSystemUtil()
    {
    }

    /**
     * @return the {@code //} comment that follows the object on its last line within the block, as
     *     a comment of the type it describes ({@code //Returns:} and the comment), or null
     */
    public static List<String> getCommentAfterObject(EObject object, INode block, boolean oldFormat)
    {
        int end = NodeModelUtils.findActualNodeFor(object).getTotalEndOffset();
        for (ILeafNode leaf : block.getLeafNodes())
        {
            if (leaf.getTotalOffset() < end)
                continue;
            if (leaf.isHidden() && leaf.getText().startsWith("//")) //$NON-NLS-1$
                return List.of("//Returns:", leaf.getText().trim()); //$NON-NLS-1$
            if (leaf.getText().contains("\n")) //$NON-NLS-1$
                return null;
        }
        return null;
    }
}
