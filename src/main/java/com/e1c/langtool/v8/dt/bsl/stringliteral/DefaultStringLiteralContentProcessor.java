/*
 * Serves as the fallback content processor, translating a literal either key by key through
 * KeysContentProcessor or as whole lines. isSupport returns false for every literal. When the
 * project changes neither its default language nor its script variant, the original lines are
 * returned. On the whole-lines path, a found translation is also written to the key cache.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Process values that are translated by keys or by the lines translation
 */
@Singleton
public class DefaultStringLiteralContentProcessor extends KeysContentProcessor {

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        // ignore types here
        return false;
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        List<String> content = literal.lines(false);
        if (translationProvider.getProject().isChangeDefaultLanguage()
                || translationProvider.getProject().isChangeScriptVariant()) {

            // With key translation on, the whole job goes to KeysContentProcessor.process, and
            // this method adds nothing.
            if (needToTranslateByKeys())
                return super.process(literal, types, translationProvider, language, monitor);
            else {

                // The whole-lines path, taken by subclasses such as AsIsOptionalProcessor that
                // turn key translation off.
                List<String> newLines = getLineTranslation(literal, content, types, translationProvider, language,
                        monitor);
                if (!newLines.isEmpty()) {

                    // update key cache with the found lines translation
                    updateKeyCache(literal, types, content, newLines, translationProvider);

                    return newLines;
                }

            }
        }

        // Also reached when the whole-lines lookup finds nothing, so the literal stays unchanged.
        return content;
    }

    protected boolean needToTranslateByKeys() {
        return true;
    }

    @Override
    protected List<String> getKeys(String content, boolean checkValidKey) {
        // Key validity checking is forced off here as well, matching the collector.
        return super.getKeys(content, false);
    }

    @Override
    protected ContextTranslationKey createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey,
            IFile file, String key) {
        // Built with the same segments as DefaultStringLiteralCollector.createFeatureValue, so a
        // lookup finds what the collector stored for the same key.
        return new ContextTranslationKeyImpl(file, literalFeatureKey.skipLast(1)
                .append(DefaultStringLiteralCollector.FQN_WORD).append(key).append("Key"),
                BslFeatureSettings.Literals.STRING_LITERAL__KEY, key);
    }

}
