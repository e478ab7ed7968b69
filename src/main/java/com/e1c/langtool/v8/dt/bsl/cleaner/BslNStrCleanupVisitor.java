/*
 * Walks the parse tree of a BSL file and handles each NStr string literal. Strings for interface
 * languages other than the default are moved out of the literal into the shared translations map.
 * The literal is then rewritten so that only the remaining languages stay. A literal's leaf nodes
 * arrive one by one, so fields carry state between visits: the literal being processed, its line
 * count, and indentation captured from hidden whitespace leaves. Each leaf of a modified literal
 * is replaced with an empty string except the last line, which receives the whole reformatted
 * literal.
 */
package com.e1c.langtool.v8.dt.bsl.cleaner;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.xtext.MultiTextEditParseTreeVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public class BslNStrCleanupVisitor extends MultiTextEditParseTreeVisitor
{
    private final IFile file;
    private final String defaultLanguageCode;
    /**
     * Keyed by language code; if two languages share a code, the first one wins.
     */
    private Map<String, TranslateLanguage> interfaceLanguageCodes;
    /**
     * Owned by the caller and filled in place; when null, nothing is extracted and no literal is
     * modified.
     */
    private Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations;
    private final ITranslationFeatureKeyProvider translationKeyProvider;
    private final IStringLiteralTypeComputer typeComputer;
    /**
     * The literal whose leaves are being visited; reset to null once its final text is written or
     * when it has no default-language string.
     */
    private StringLiteral lastProcessedLiteral = null;
    private int stringLiteralLineCount = 0;
    /**
     * One indentation per literal line: slot 0 comes from the literal's node, and later slots come
     * from hidden leaves between lines.
     */
    private String[] stringLiteralIndentation = null;
    private int stringLiteralIndentationLineIndex = 0;
    private Map<String, String> stringLiteralValueMap = null;
    private boolean stringLiteralValueMapModified = false;

    public BslNStrCleanupVisitor(MultiTextEdit multiTextEdit, IFile file, String defaultLanguageCode,
            Collection<TranslateLanguage> interfaceLanguages,
            Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations,
            ITranslationFeatureKeyProvider translationKeyProvider, IStringLiteralTypeComputer typeComputer)
    {
        super(multiTextEdit);
        this.file = file;
        this.defaultLanguageCode = defaultLanguageCode;
        this.interfaceLanguageCodes = interfaceLanguages.stream()
                .collect(Collectors.toMap(TranslateLanguage::getLanguageCode, Function.identity(), (u, v) -> u));
        this.translations = translations;
        this.translationKeyProvider = translationKeyProvider;
        this.typeComputer = typeComputer;
    }

    @Override
    public boolean visit(ICompositeNode node)
    {
        // Always descend, so every leaf, including hidden whitespace, reaches the leaf visitor.
        return true;
    }

    @Override
    public boolean visit(ILeafNode node)
    {
        EObject semanticElement = NodeModelUtils.findActualSemanticObjectFor(node);
        if (semanticElement instanceof StringLiteral
                && typeComputer.containsAnyType((StringLiteral) semanticElement, "NStr"))
        {
            StringLiteral stringLiteral = (StringLiteral) semanticElement;
            if (lastProcessedLiteral != null && lastProcessedLiteral == stringLiteral)
            {
                // Hidden leaves between lines of a multi-line literal supply indentation. Only the
                // text after the first line separator is kept, and hidden leaves beyond the line
                // count are not stored.
                if (node.isHidden() && stringLiteralIndentationLineIndex < stringLiteralIndentation.length)
                {
                    String lineIndentation = node.getText();
                    int index = lineIndentation.indexOf(BslUtils.SYSTEM_LINE_SEPARATOR);
                    if (index > -1)
                        lineIndentation = lineIndentation.substring(index + BslUtils.SYSTEM_LINE_SEPARATOR.length());

                    stringLiteralIndentation[stringLiteralIndentationLineIndex] = lineIndentation;
                    stringLiteralIndentationLineIndex++;
                }
            }
            else
            {
                lastProcessedLiteral = stringLiteral;
                stringLiteralLineCount = stringLiteral.getLines().size();
                // Holds at least one slot, so index 0 can be written even when the literal reports
                // no lines.
                stringLiteralIndentation = new String[Math.max(1, stringLiteralLineCount)];
                stringLiteralIndentation[0] = BslUtils.getNodeIdentation(NodeModelUtils.getNode(stringLiteral), 0);
                stringLiteralIndentationLineIndex = 1;
                stringLiteralValueMapModified = false;

                stringLiteralValueMap = BslUtils.getNlsLocalStrings(stringLiteral);
                String sourceString = stringLiteralValueMap.get(defaultLanguageCode);
                // Without text for the default language there is no source string to key
                // translations on, so the literal is left unchanged.
                if (StringUtils.isBlank(sourceString))
                {
                    lastProcessedLiteral = null;
                    return true;
                }

                if (translations != null)
                {
                    FeatureKey featureKey = translationKeyProvider.getFeatureKey(stringLiteral,
                            BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES);
                    ContextTranslationKey contextKey = new ContextTranslationKeyImpl(file, featureKey,
                            BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, sourceString);

                    Iterator<Map.Entry<String, String>> iterator = stringLiteralValueMap.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, String> entry = iterator.next();
                        String languageCode = entry.getKey();
                        // The code lookup is exact, but the default-language exclusion ignores
                        // case. Codes that are not interface languages stay in the literal, and
                        // removal goes through the iterator while scanning.
                        if (interfaceLanguageCodes.containsKey(languageCode)
                                && !languageCode.equalsIgnoreCase(defaultLanguageCode))
                        {
                            TranslateLanguage language = interfaceLanguageCodes.get(languageCode);
                            Map<ContextTranslationKey, String> perLanguageTranslations =
                                    translations.computeIfAbsent(language, newLanguage -> new HashMap<>());

                            perLanguageTranslations.put(contextKey, entry.getValue());
                            iterator.remove();

                            stringLiteralValueMapModified = true;
                        }
                    }
                }
            }

            // Example with three lines. The first line leaf has index 1 and is not hidden, so it
            // is blanked. Each hidden leaf advances the index and is blanked. The second line leaf
            // has index 2, not 3, and is blanked. The third line leaf has index 3, equal to the
            // line count, and gets the full formatted literal. A single-line literal is written at
            // once, and hidden leaves seen while the index is still 1 are left in place.
            if ((stringLiteralIndentationLineIndex > 1 || !node.isHidden()) && stringLiteralValueMapModified)
            {
                String replaceTo;
                if (stringLiteralIndentationLineIndex == stringLiteralLineCount && !node.isHidden())
                {
                    replaceTo = BslUtils.formatNStrStringLiteral(stringLiteralValueMap, stringLiteralIndentation);
                    lastProcessedLiteral = null;
                }
                else
                    replaceTo = "";

                addReplace(node, replaceTo);
            }
        }
        return true;
    }
}
