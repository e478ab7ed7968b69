package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;

/**
 * Visits a parse tree and gathers replacements of its leaves in a multi text edit.
 */
public abstract class MultiTextEditParseTreeVisitor
{
    protected final MultiTextEdit edit;

    protected MultiTextEditParseTreeVisitor(MultiTextEdit edit)
    {
        this.edit = edit;
    }

    /** @return whether to visit the node's children */
    public boolean visit(ICompositeNode node)
    {
        return true;
    }

    /** @return whether to go on with the walk */
    public boolean visit(ILeafNode node)
    {
        return true;
    }

    /** Replaces the text of the leaf, unless a replacement of its text is gathered already. */
    protected void addReplace(ILeafNode node, String replacement)
    {
        if (!node.getText().equals(replacement))
            addReplace(node.getOffset(), node.getLength(), replacement);
    }

    /** Replaces the text at the offset, unless a replacement of some of it is gathered already. */
    protected void addReplace(int offset, int length, String replacement)
    {
        for (TextEdit child : edit.getChildren())
        {
            if (child.getOffset() < offset + length && offset < child.getExclusiveEnd())
                return;
        }
        edit.addChild(new ReplaceEdit(offset, length, replacement));
    }
}
