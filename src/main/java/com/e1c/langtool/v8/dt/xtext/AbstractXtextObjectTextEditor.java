/*
 * Rewrites the text of an Xtext object's resource: process takes the whole root node text, lets
 * the subclass's visitor gather replacements into one MultiTextEdit while the tree under the
 * object is walked, and applies them to a copy of that text. Edit offsets are thus offsets in the
 * whole resource text. The result is read afterwards with getProcessedText.
 */
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Edits the text of an Xtext object: a visitor walks the object's parse tree and gathers the
 * replacements, which are then applied to the object's text.
 */
public abstract class AbstractXtextObjectTextEditor
    implements ITextProcessor
{
    private final EObject root;

    /**
     * Stays null until a process call ends with OK; a cancelled or failed call leaves the previous
     * value.
     */
    private String processedText;

    protected AbstractXtextObjectTextEditor(EObject root)
    {
        this.root = root;
    }

    protected abstract MultiTextEditParseTreeVisitor createTreeVisitor(MultiTextEdit edit, EObject root,
        IProgressMonitor monitor);

    @Override
    public IStatus process(IProgressMonitor monitor)
    {
        ICompositeNode node = NodeModelUtils.getNode(root);
        Document document = new Document(node.getRootNode().getText());
        MultiTextEdit edit = new MultiTextEdit();
        try
        {
            XtextUtils.walkParseTree(node, createTreeVisitor(edit, root, monitor));
            // Cancellation is checked only after the whole walk, so a cancelled run applies no
            // edit and returns the cancel status.
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;
            edit.apply(document);
            processedText = document.get();
            return Status.OK_STATUS;
        }
        catch (MalformedTreeException | BadLocationException e)
        {
            return Status.error(e.getMessage(), e);
        }
        finally
        {
            // Runs on every exit, including cancel and error, so subclasses release their state
            // once per process call.
            dispose();
        }
    }

    /** Frees what the editing held. */
    protected void dispose()
    {
        // nothing held
    }

    @Override
    public String getProcessedText()
    {
        return processedText;
    }
}
