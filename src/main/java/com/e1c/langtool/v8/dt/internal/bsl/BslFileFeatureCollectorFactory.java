/*
 * Turns a .bsl workspace file into feature collectors for its parsed module, provided the file's
 * project is marked as translating. createCollectors waits for the project's build pipeline, then
 * loads the module's root object through the project's BM-aware resource set. It converts that
 * object to a TranslationSource and lets the collecting service create the collectors. A failure
 * is logged, and the set is returned as filled so far, normally empty.
 */
package com.e1c.langtool.v8.dt.internal.bsl;

import com._1c.g5.v8.dt.bm.xtext.BmAwareResourceSetProvider;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureCollectorFactory;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class BslFileFeatureCollectorFactory implements FeatureCollectorFactory
{
    @Inject
    private ITranslatingProjectManager projectManager;
    @Inject
    private BmAwareResourceSetProvider resourceSetProvider;
    @Inject
    private IFeatureValueCollectingService collectingService;
    @Inject
    private IDtProjectManager dtProjectManager;
    @Inject
    private IWorkspaceOrchestrator workspaceOrchestrator;

    @Override
    public boolean isSupport(Object object)
    {
        if (!(object instanceof IFile))
            return false;
        IFile file = (IFile)object;
        // Only the extension "bsl", compared case-insensitively, passes; a file with no extension
        // is rejected.
        if (!"bsl".equalsIgnoreCase(file.getFileExtension()))
            return false;
        // A project the translating manager does not know comes back as null and is rejected, as
        // is one whose translating flag is off.
        ITranslatingProject project = projectManager.getProject(file.getProject());
        if (project != null && project.isTranslating())
            return true;
        return false;
    }

    @Override
    public Set<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction)
    {
        // Unlike isSupport, only the type is checked here, and a non-file argument fails the
        // assertion instead of returning null.
        Assert.isLegal(object instanceof IFile, "Object must be IFile");
        IFile file = (IFile)object;

        IProject project = file.getProject();
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        // A workspace project with no DT project has no module to load, so an empty set is
        // returned.
        if (dtProject == null)
            return Collections.emptySet();

        // Wait for the project build pipeline before loading the module
        Object operationHandle = workspaceOrchestrator.beginBackgroundOperation(
            "create-BSL-file-collector", Arrays.asList(dtProject), ProjectPipelineJob.BUILD); //$NON-NLS-1$

        // The operation is ended at once, so the module is loaded after it rather than inside it.
        workspaceOrchestrator.endOperation(operationHandle);

        // The fragment "/0" addresses the first root object of the resource, the module itself;
        // for a file /Proj/src/Module.bsl the URI becomes
        // platform:/resource/Proj/src/Module.bsl#/0.
        URI moduleUri = URI.createPlatformResourceURI(file.getFullPath().toPortableString(), true)
            .appendFragment("/0"); //$NON-NLS-1$
        Set<FeatureValueCollector> rv = new HashSet<>();
        // Single-thread mode is switched on for the load and off in the finally block, so an
        // exception cannot leave it set.
        BslResource.setSingleThreadMode();
        try
        {
            ResourceSet resourceSet = this.resourceSetProvider.get(file.getProject());
            // Passing true loads the resource on demand; a proxy, or a module the service has no
            // collector for, adds nothing.
            EObject eObject = resourceSet.getEObject(moduleUri, true);
            if (eObject != null && !eObject.eIsProxy() && collectingService.hasCollector(eObject))
            {
                TranslationSource trSource = TranslationUtils.getTranslationSource(eObject);
                rv.addAll(collectingService.createCollectors(trSource, parameters, addAction));
            }
        }
        catch (Throwable e)
        {
            BslPlugin.logError(e);
        }
        finally
        {
            BslResource.resetSingleThreadMode();
        }
        return rv;
    }

}
