/*
 * Translates the text of one BSL module by walking its parse tree with a visitor that collects
 * text edits, with extra checks before the work and cleanup after it. process checks how the
 * module's resource was loaded and logs a warning when analysis flags are off or the resource is
 * of another type, then always goes on to the base class processing. createTreeVisitor builds a
 * BslTextProcessor around the editor's translation provider, module and type computation context.
 * dispose removes this module's entries from the query field translation cache and from the scope
 * cache.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.bsl.scoping.BslCachedScopeProvider;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.xtext.AbstractXtextObjectTextEditor;
import com.e1c.langtool.v8.dt.xtext.MonitorBasedCancelIndicator;
import com.e1c.langtool.v8.dt.xtext.MultiTextEditParseTreeVisitor;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Модуль.
 *
 */
public class ModuleTextEditor extends
        AbstractXtextObjectTextEditor
{
    /**
     * The same module is given to the base class, passed to every visitor, and used to find the
     * resource and scopes that dispose clears.
     */
    private final Module module;
    private final IProjectTranslationProvider translationProvider;
    /**
     * Passed on unchanged to each visitor this editor creates.
     */
    private final BmOperationContext typeComputationContext;

    public ModuleTextEditor(Module module, IProjectTranslationProvider translationProvider,
            BmOperationContext typeComputationContext)
    {
        super(module);
        this.module = module;
        this.translationProvider = translationProvider;
        this.typeComputationContext = typeComputationContext;
    }

    @Override
    protected MultiTextEditParseTreeVisitor createTreeVisitor(MultiTextEdit edit, EObject root,
            IProgressMonitor monitor)
    {
        // Each call builds a fresh visitor. The progress monitor is wrapped as the visitor's
        // cancel indicator, so the visitor never receives the monitor itself.
        MultiTextEditParseTreeVisitor treeVisitor =
                new BslTextProcessor(edit, new MonitorBasedCancelIndicator(monitor), translationProvider, module,
                        typeComputationContext);
        // The visitor is created with new rather than by the injector, so its injected members are
        // filled in here; without this call those members stay unset.
        BslPlugin.getDefault().getInjector().injectMembers(treeVisitor);
        return treeVisitor;
    }

    @Override
    public IStatus process(IProgressMonitor monitor)
    {
        // These checks only write a log entry. In every branch processing still goes on to
        // super.process.
        if (module.eResource() instanceof BslResource)
        {
            BslResource moduleResource = (BslResource)module.eResource();
            // Collects one "name = False; " fragment per disabled flag. For example, if only the
            // linked batch flag is off, the message ends with "isLinkedBatch = False; ".
            StringBuilder sb = new StringBuilder();
            if (!moduleResource.isDeepAnalysing())
            {
                sb.append("isDeepAnalysing = False; "); //$NON-NLS-1$
            }
            if (!moduleResource.isLocalResolveCrossReference())
            {
                sb.append("isLocalResolveCrossReference = False; "); //$NON-NLS-1$
            }
            if (!moduleResource.isLinkedBatch())
            {
                sb.append("isLinkedBatch = False; "); //$NON-NLS-1$
            }

            if (sb.length() > 0)
            {
                String message = MessageFormat.format("LT BSL translation module \"{0}\" loaded not well: {1}", EcoreUtil.getURI(module), sb.toString()); //$NON-NLS-1$
                // The exception is created but not thrown, so the logged warning carries the stack
                // of the caller of process.
                Exception trace = new Exception(message);

                IStatus status = BslPlugin.createWarningStatus(message, trace);
                BslPlugin.log(status);
            }

        } else
        {
            // The resource may also be null here; MessageFormat then prints it as "null".
            String message = MessageFormat.format("BSL module \"{0}\" loaded into non-BslResource: {1}",
                    EcoreUtil.getURI(module), module.eResource()); //$NON-NLS-1$
            Exception trace = new Exception(message);
            IStatus status = BslPlugin.createWarningStatus(message, trace);
            BslPlugin.log(status);
        }
        return super.process(monitor);
    }

    @Override
    protected void dispose()
    {
        // The resource is read before either cache is cleared because the query field cache is
        // keyed by the resource URI.
        Resource moduleResource = module.eResource();

        // очищаем кеш переводов полей запросов для ресурса модуля
        QueryFieldTranslationCache fieldCache =
                translationProvider.getCache(QueryFieldTranslationCache.class);
        // Only the entry for this resource's URI is removed; entries of other modules stay in the
        // shared session cache.
        fieldCache.clear(moduleResource);

        // очищаем кеш скоупа, который был вычислен при переводе модуля
        IResourceServiceProvider resourceServiceProvider =
                IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*.bsl"));//$NON-NLS-1$
        // The Xtext registry is queried with a "*.bsl" URI, which picks the service provider
        // registered for the bsl file extension and gives access to its cached scope provider.
        BslCachedScopeProvider cache = resourceServiceProvider.get(BslCachedScopeProvider.class);
        cache.clearScopes(module);
    }

}
