/*
 * Guice module whose doConfigure makes types implemented outside this bundle injectable here. Most
 * are bound with toService. BSL language types go through bindToRspService with the language name
 * bsl, and the dependent query schema provider with qldcs. It also binds IV8ProjectManager, which
 * ContextDefExternalTranslationProvider injects to pick the project used as its resolution
 * context.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bm.xtext.BmAwareResourceSetProvider;
import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.scoping.BslCachedScopeProvider;
import com._1c.g5.v8.dt.bsl.services.BslGrammarAccess;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.typesystem.NamingCollectionServiceProvider;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.translator.IComputedNameTranslationService;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;
import com.e1c.langtool.v8.dt.xtext.AbstractRspModule;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.scoping.IScopeProvider;

/**
 * Module for configuring the external services used by the bundle.
 */
@SuppressWarnings("restriction")
class ExternalDependenciesModule extends AbstractRspModule {
    /**
     * Language name passed to bindToRspService for each BSL-specific binding below.
     */
    private static final String BSL = "bsl"; //$NON-NLS-1$

    /**
     * The plugin is passed unchanged to AbstractRspModule.
     */
    public ExternalDependenciesModule(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void doConfigure() {
        // Each toService binding supplies the interface as a service rather than through a class
        // constructed in this bundle.
        bind(ITranslatingProjectManager.class).toService();

        // Translation, storage, naming and conversion services of the language tool core.
        bind(IFeatureSettingsService.class).toService();
        bind(ITranslationFeatureKeyProvider.class).toService();
        bind(IFeatureValueCollectingService.class).toService();
        bind(IStorageSettingsManager.class).toService();
        bind(ITranslationStorageManager.class).toService();
        bind(IComputedNameService.class).toService();
        bind(IConverterService.class).toService();
        // Platform configuration, resource and project services; IV8ProjectManager is among them.
        bind(IConfigurationProvider.class).toService();
        bind(IResourceLookup.class).toService();
        bind(IV8ProjectManager.class).toService();
        bind(IBslModuleContextDefService.class).toService();
        
        // Model, derived data, file path, qualified name, index, runtime version, project and
        // workspace services.
        bind(IBmModelManager.class).toService();
        bind(IDerivedDataManagerProvider.class).toService();
        bind(IQualifiedNameFilePathConverter.class).toService();
        bind(IQualifiedNameConverter.class).toService();
        bind(IExternalPropertyManagerRegistry.class).toService();
        bind(IBmEmfIndexManager.class).toService();
        bind(IRuntimeVersionSupport.class).toService();
        bind(IDtProjectManager.class).toService();
        bind(IWorkspaceOrchestrator.class).toService();
        bind(INamingService.class).toService();
 
        // BSL parsing, typing and scoping types are bound by language name, so they come from the
        // BSL language rather than from a plain service.
        bindToRspService(TypesComputer.class, BSL);
        bindToRspService(IScopeProvider.class, BSL);
        bindToRspService(DynamicFeatureAccessComputer.class, BSL);
        bindToRspService(BslCachedScopeProvider.class, BSL);
        bindToRspService(BslGrammarAccess.class, BSL);
        
        // Further BSL services for naming collections, comment documentation, string literals and
        // resource sets, bound the same way.
        bindToRspService(NamingCollectionServiceProvider.class, BSL);
        bindToRspService(BslMultiLineCommentDocumentationProvider.class, BSL);
        bindToRspService(IAvailableStringLiteralServiceProvider.class, BSL);
        bindToRspService(BmAwareResourceSetProvider.class, BSL);
        bindToRspService(IStringLiteralTypeComputer.class, BSL);
		// The only binding here that uses a language other than BSL, the qldcs name for query
		// schema support.
		bindToRspService(IDependentQuerySchemaProvider.class, "qldcs"); //$NON-NLS-1$

        // Custom metadata translation services
        bind(V8ObjectIdProvider.class).toService();
        bind(TranslatedTopObjectFqnGenerator.class).toService();
        bind(EmfObjectProvider.class).toService();
        bind(ITranslatedSymbolicNameService.class).toService();
        bind(IComputedNameTranslationService.class).toService();
        bind(IDocumentProcessingSettingsManager.class).toService();
        bind(INamedEObjectNameProvider.class).toService();

        // Translation preferences are also supplied as a service.
        bind(TranslationPreferences.class).toService();
    }
}
