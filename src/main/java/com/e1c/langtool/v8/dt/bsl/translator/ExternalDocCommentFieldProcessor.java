/*
 * Processes the documentation comment of a method and records translated field names in the
 * project's BslDerivedPropertyCache. The constructor passes the comment to the base processor with
 * default collecting parameters and registers doProcessTranslatable as the add action, which the
 * base processor receives together with a FeatureValue. doProcess fills the derived property cache
 * for field definitions outside the parameters section before handing on to the base class. Cache
 * entries are keyed by module URI, method name and the field name's offset within the method.
 * Nothing is stored unless the project changes its default language or script variant.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.Method;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentProcessor;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Provider;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public class ExternalDocCommentFieldProcessor
    extends AbstractBslCommentTextProcessor
{

    public ExternalDocCommentFieldProcessor(IFile file, Method method, FeatureKey featureKeyPreffix,
        BslDocumentationComment comment, List<INode> lines, IProjectTranslationProvider translationProvider,
        Function<EObject, String> eObjectReplaceProvider,
        BmOperationContext typeComputationContext)
    {
        super(file, featureKeyPreffix, comment, lines, ICollectingParameters.DEFAULT, translationProvider, eObjectReplaceProvider,
            method, typeComputationContext);
        setAddAction(this::doProcessTranslatable);
    }

    @Override
    protected <T> void doProcess(DocCommentProcessor.Parent parent, T object,
        Class<T> clazz)
    {
        // Field definitions inside the parameters section are left to the base processing only.
        if (object instanceof TypeSection.FieldDefinition
        && !(parent.getCurrent() instanceof BslDocumentationComment.ParametersSection))
        {
            computeDerivedPropertyCache(parent, (TypeSection.FieldDefinition)object);
        }

        super.doProcess(parent, object, clazz);
    }

    private void doProcessTranslatable(Object object, FeatureValue fv)
    {
        // With neither the default language nor the script variant changing, field names need no
        // translation and nothing is cached.
        if (!isChangeDefaultLanguage() && !isChangeScriptVariant())
        {
            return;
        }

        if (object instanceof TypeSection.FieldDefinition)
        {
            doProcessTranslatable((TypeSection.FieldDefinition)object, fv);
        }
    }

    private void doProcessTranslatable(TypeSection.FieldDefinition object, FeatureValue fv)
    {
        @SuppressWarnings("null")
        BslDerivedPropertyCache derivedCache =
            translationProvider.getCache(BslDerivedPropertyCache.class);

        // stored translation of the field name, or the name itself
        Provider<String> supplier = () -> {
            // The supplier runs only when the cache has nothing for this offset. It prefers the
            // stored default-language translation and falls back to the field's own name.
            TranslateLanguage defLang = translationProvider.getProject().getDefaultLanguage();
            String content = translationProvider.getStoredTranslation(fv.getContextKey(), defLang);

            Optional<String> value = Optional.ofNullable(content);
            return value.orElse(object.getName());
        };
        // The field's line number indexes the comment's node list; that node's offset is absolute
        // within the file.
        INode node = lines.get(object.getLineNumber());
        // Subtracting the method's total offset makes the key independent of the method's position
        // in the file. For example, a node at 1200, a method at 1000 and a name offset of 5 give
        // 205.
        ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(method);
        // offset of the field name relative to the method
        int localOffset =
            node.getOffset() - methodNode.getTotalOffset() + object.getNameOffset();

        URI uri = EcoreUtil.getURI(module);
        // For computed values, a non-empty translation from context storage is written first and
        // so overrides any entry already held for this offset.
        if (fv.isComputedValue())
        {
            TranslateLanguage lang = translationProvider.getProject().getDefaultLanguage();
            String content = translationProvider.getStoredTranslation(fv.getContextKey(), lang,
                ITranslationStorageProvider.Storage.Type.CONTEXT);
            if (StringUtils.isNotEmpty(content))
            {
                derivedCache.putTranslation(uri.toString(), method.getName(), localOffset, content);
            }
        }

        // Reading takes the URI itself, while writing takes its string form.
        String cachedTranslation = derivedCache.getTranslation(uri, method.getName(), localOffset);

        // Only an empty slot is filled, so a translation stored just above or by an earlier pass
        // is kept.
        if (StringUtils.isNullOrEmpty(cachedTranslation))
        {
            derivedCache.putTranslation(uri.toString(), method.getName(), localOffset,
                supplier.get());
        }
    }

    private boolean isChangeDefaultLanguage()
    {
        return translationProvider.getProject().isChangeDefaultLanguage();
    }

    private boolean isChangeScriptVariant()
    {
        return translationProvider.getProject().isChangeScriptVariant();
    }
}
