/*
 * Content processor for string literals of the Format content type. process first runs the base
 * processing. When the project's script variant needs changing, it rejoins the lines and passes
 * them through FormatUtils to rewrite the format keywords for the project's script variant. A
 * failed conversion is logged with the literal's line and module name, and the unconverted text is
 * kept.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.format.FormatInternalizeTokenProvider;
import com.e1c.langtool.v8.dt.format.FormatUtils;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.CancelIndicator;

public class FormatContentProcessor
    extends DefaultStringLiteralContentProcessor
{

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private FormatInternalizeTokenProvider formatInternalizeTokenProvider;

    public FormatContentProcessor()
    {
        super();
    }

    @Override
    public boolean isSupport(StringLiteral stringLiteral, Collection<LiteralType> types)
    {
        // Applies only when the literal's computed types include Format.
        return typeComputer.containsAnyType(types, "Format"); //$NON-NLS-1$
    }

    /**
     * Returns the base result untouched when the script variant is not being changed; otherwise
     * returns the converted text split back into lines.
     */
    @Override
    public List<String> process(StringLiteral stringLiteral, Collection<LiteralType> types,
        IProjectTranslationProvider provider, TranslateLanguage lang, CancelIndicator monitor)
    {
        List<String> lines = super.process(stringLiteral, types, provider, lang, monitor);
        if (!isChangeScriptVariant(provider))
        {
            return lines;
        }
        // The format content is converted as one string, so lines are joined with newline and
        // split again afterwards.
        String content = String.join("\n", lines); //$NON-NLS-1$
        ScriptVariant scriptVariant = provider.getProject().getScriptVariant();
        try
        {
            content = FormatUtils.processFormatContent(content, scriptVariant, formatInternalizeTokenProvider);
        }
        catch (Exception e)
        {
            // On failure, content still holds the joined text from before conversion, which is
            // what gets returned.
            ICompositeNode node = NodeModelUtils.findActualNodeFor(stringLiteral);
            Module module = EcoreUtil2.getContainerOfType(stringLiteral, Module.class);
            // The error is logged only when the literal sits inside a module; otherwise it passes
            // silently.
            if (module != null)
            {
                BslPlugin
                    .logError(
                        String
                            .format(
                                "Cannot translate Format literal string - %s in line %d into module %s", //$NON-NLS-1$
                                content, node.getStartLine(), module.getUniqueName()),
                        e);
            }
        }
        // The -1 limit keeps trailing empty strings, so a text ending in a newline, like a\n,
        // gives two lines, a and an empty one, matching the joined input.
        return Arrays.asList(content.split("\n", -1)); //$NON-NLS-1$
    }

    /**
     * Format literals are processed from their content, not translated by keys.
     */
    @Override
    protected boolean needToTranslateByKeys()
    {
        return false;
    }
}
