/*
 * Answers computed-string questions for objects that point to a source object by URI, by resolving
 * that source and handing the question to the shared computed name services. isSupported accepts
 * only SourceObjectLinkProvider instances. The other two overridden methods first resolve the
 * source through getSource, and delegate only if the source class has the feature. getSource reads
 * objects with BM URIs through a BM transaction. Other URIs go through the model engine, and
 * proxies are resolved against the configuration.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.model.SourceObjectLinkProvider;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.translator.IComputedNameTranslationService;
import com.e1c.langtool.v8.dt.translator.IComputedStringFeatureTranslationProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Вычисляемые строки для объектов со ссылкой на исходный объект:
 * вычисление делегируется исходному объекту.
 *
 */
public class SourceObjectLinkProviderComputedSFeatureProvider
    implements IComputedStringFeatureTranslationProvider
{

    /**
     * Field injection: these four services are set only when the instance is created or injected
     * by the injector.
     */
    @Inject
    private IBmModelManager modelManager;

    @Inject
    private IConfigurationProvider configurationProvider;

    @Inject
    private IComputedNameService computedNameService;

    @Inject
    private IComputedNameTranslationService computedNameTranslationService;

    /**
     * The cast assumes isSupported returned true. Delegates only when the source resolves and its
     * class has this feature; getFeatureID returns -1 when the feature is absent.
     */
    @Override
    public boolean isComputedString(EObject object, EFeatureSettings stringFeature)
    {
        EObject source = getSource((SourceObjectLinkProvider)object);
        if (source != null && source.eClass().getFeatureID(stringFeature.getEFeature()) != -1)
            return computedNameService.isComputedString(source, stringFeature);
        return false;
    }

    @Override
    public boolean isSupported(EObject object)
    {
        return object instanceof SourceObjectLinkProvider;
    }

    /**
     * Returns null when the source does not resolve or its class lacks the feature.
     */
    @Override
    public String computeTranslatedString(EObject object, EFeatureSettings stringFeature,
        IProjectTranslationProvider translationProvider, TranslateLanguage language)
    {
        EObject source = getSource((SourceObjectLinkProvider)object);
        if (source != null && source.eClass().getFeatureID(stringFeature.getEFeature()) != -1)
        {
            return computedNameTranslationService.computeTranslatedString(source, stringFeature,
                translationProvider, language);
        }
        return null;
    }

    private EObject getSource(SourceObjectLinkProvider object)
    {
        // The model is chosen from the source URI before the branch, and both branches use it.
        URI uri = object.getSourceUri();

        IBmModel model = modelManager.getModel(uri);
        EObject source = null;

        if (BmUriUtil.isBmUri(uri))
        {
            // An open transaction is reused so the lookup sees its state. Without one, a read-only
            // transaction is opened just for this lookup.
            IBmTransaction transaction = model.getEngine().getCurrentTransaction();
            boolean isNewTransaction = false;
            if (transaction == null)
            {
                transaction = model.getEngine().beginReadOnlyTransaction(false);
                isNewTransaction = true;
            }
            try
            {
                source = transaction.getObjectByUri(uri);
            }
            finally
            {
                // Only a transaction opened here is committed, and the finally block commits it
                // even when getObjectByUri throws; a caller's transaction is left open.
                if (isNewTransaction)
                    transaction.commit();
            }
        }
        else
        {
            // Objects with non-BM URIs are resolved by the engine as plain EObjects, and the
            // result can be an unresolved proxy.
            source = model.getEngine().resolve(uri, EcorePackage.Literals.EOBJECT);
            if (source != null && source.eIsProxy())
            {
                // The proxy is resolved against the configuration for this URI. If that fails,
                // EcoreUtil.resolve returns the proxy itself, so the source can still be a proxy.
                EObject context = configurationProvider.getConfiguration(uri);
                source = EcoreUtil.resolve(source, context);
            }
        }
        return source;
    }

}
