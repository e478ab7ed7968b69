/*
 * Translates one BSL module file into a target project as part of a sync session. The entry
 * synchronize first checks the source for binary content and, if it is binary, queues the raw
 * bytes for the target unchanged. Otherwise it loads the module through the cached loader and runs
 * the model-level synchronize inside a read-only BM task, handing the file to the superclass when
 * no module is loaded. The model-level synchronize forces full cross-reference resolution, runs
 * the text translator, clears this plug-in's markers and the loader's cache entry, and queues the
 * translated text as UTF-8 for the target file. Every outcome is returned as an IStatus, and
 * errors are also logged.
 */
package com.e1c.langtool.v8.dt.internal.bsl.sync;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.resource.BslResolveCrossReferencesJob;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.ModuleCachedLoader;
import com.e1c.langtool.v8.dt.bsl.translator.ModuleTextEditor;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.sync.BmSyncSession;
import com.e1c.langtool.v8.dt.sync.ExternalPropertySynchronizer;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.xtext.ITextProcessor;
import com.e1c.langtool.v8.dt.xtext.MonitorBasedCancelIndicator;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Synchronizes BSL modules in a Configuration.
 */
@SuppressWarnings("restriction")
public class ModuleSynchronizer
   extends ExternalPropertySynchronizer
{
   /**
    * Synchronizer ID.
    */
   private static final String ID = "com.e1c.langtool.v8.dt.bsl.Module"; //$NON-NLS-1$

   /**
    * Supplies parsed modules per source file; the entry for a module is dropped by URI after each
    * translation attempt.
    */
   @Inject
   private ModuleCachedLoader moduleCachedLoader;

   /**
    * Runs the model-level synchronize as a read-only task on the source project and is also passed
    * into each operation context.
    */
   @Inject
   private IBmModelManager bmModelManager;

   @Inject
   private INamingService namingService;

   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   protected IStatus synchronize(IFile sourceFile, EObject owner, IProject targetProject, IFile targetFile,
      BmSyncSession session, IProjectTranslationProvider provider, IProgressMonitor monitor)
   {
      // check BSL module for binary
      try (BufferedInputStream inputStream = new BufferedInputStream(sourceFile.getContents()))
      {
         // The binary branch calls getContents again, so the queued copy starts at the first byte
         // however far the check read; the stream used for the check is closed by
         // try-with-resources.
         if (BslUtil.isBinaryBslFile(inputStream, sourceFile.getName()))
         {
            // If no BSL code - do not translate, just copy file to target project.
            session.storeDelayedFiles(targetFile, sourceFile.getContents());
            return Status.OK_STATUS;
         }
      }
      catch (CoreException | IOException e)
      {
         // A failure to open the contents or an I/O error during the check ends this file's sync
         // with a logged error that names the workspace path.
         IStatus status =
            BslPlugin.createErrorStatus(MessageFormat.format("BSL module error: {0}", sourceFile.getFullPath()), e); //$NON-NLS-1$
         BslPlugin.log(status);
         return status;
      }

      CancelIndicator cancelIndicator = new MonitorBasedCancelIndicator(monitor);
      // The cancel indicator lets loading stop when the monitor is cancelled; a null result sends
      // the file to the superclass path instead.
      Module module = this.moduleCachedLoader.getModule(sourceFile, cancelIndicator);
      if (module != null)
      {
         // The task's result becomes this method's status; property is null because the module
         // itself is the source object.
         return bmModelManager.executeReadOnlyTask(sourceFile.getProject(), c -> {
            BmOperationContext context = new BmOperationContext(namingService, bmModelManager, c);
            return this.synchronize(sourceFile, context, owner, module, null, targetProject, targetFile, session,
               provider, monitor);
         });
      }
      return super.synchronize(sourceFile, owner, targetProject, targetFile, session, provider, monitor);
   }

   /**
    * No wrapping transaction is used here; the module path opens its own read-only task in the
    * entry method.
    */
   @Override
   protected boolean executeInTransaction()
   {
      return false;
   }

   /**
    * Only a non-proxy Module is translated; any other source yields CANCEL_STATUS rather than an
    * error, with a stderr note only in debug mode.
    */
   @Override
   protected IStatus synchronize(IFile sourceFile, BmOperationContext context, EObject owner, EObject source,
      EReference property, IProject targetProject, IFile targetFile, BmSyncSession session,
      IProjectTranslationProvider provider, IProgressMonitor monitor)
   {
      if (!source.eIsProxy() && (source instanceof Module))
      {
         CancelIndicator cancelIndicator = new MonitorBasedCancelIndicator(monitor);

         Module module = (Module)source;
         ITextProcessor translator = new ModuleTextEditor(module, provider, context);

         Resource resource = module.eResource();
         if (resource != null)
         {
            // The module's resource must be a BslResource for this cast to succeed.
            BslResource bslResource = (BslResource)resource;
            // When deep analysis is already running on this resource, resolution is skipped and
            // translation works on the model as it is.
            if (!bslResource.isDeepAnalysing())
            {
               // run the BSL resolver in single-thread mode during deep analysis
               BslResource.setSingleThreadMode();

               // This flag is not cleared afterwards; only the single-thread mode is reset in the
               // finally block.
               bslResource.setDeepAnalysis(true);
               try
               {
                  // resolve cross links
                  EcoreUtil2.resolveLazyCrossReferences(resource, cancelIndicator);

                  // wait jobs for BSL deep analyze
                  Collection<BslResolveCrossReferencesJob> jobs =
                     BslResolveCrossReferencesJob.findJobsByResource(bslResource);
                  // Joining every background resolve job for this resource makes translation see
                  // all cross references; an InterruptedException from join is caught below like
                  // any other failure.
                  for (BslResolveCrossReferencesJob job : jobs)
                  {
                     job.join();
                  }
               }
               catch (Exception e)
               {
                  // A failure during resolution or waiting returns a logged error before any
                  // translation, and the finally block still resets the thread mode.
                  IStatus status = this.createErrorStatus(source, e);
                  BslPlugin.log(status);
                  return status;
               }
               finally
               {
                  // restore previous mode
                  BslResource.resetSingleThreadMode();
               }
            }
         }

         // The URI is taken before processing so the cache cleanup and the error messages can use
         // it on every path.
         URI moduleURI = EcoreUtil.getURI(module);
         try
         {
            // Cancellation is checked before the status, so a cancelled run returns CANCEL_STATUS
            // even when processing also reported an error.
            IStatus status = translator.process(monitor);
            if (monitor.isCanceled())
            {
               return Status.CANCEL_STATUS;
            }
            if (!status.isOK())
            {
               return status;
            }
         }
         catch (Exception e)
         {
            IStatus status = this.createErrorStatus(source, e);
            BslPlugin.log(status);
            return status;
         }
         finally
         {
            // This plug-in's markers are removed and the cache entry dropped on every path: success,
            // failure and cancellation. Markers of other tools stay.
            try
            {
               // With includeSubtypes true and infinite depth, subtypes of this marker type are
               // removed too; a failure here is only logged and does not change the result.
               sourceFile.deleteMarkers(BslPlugin.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
            }
            catch (CoreException e)
            {
               BslPlugin.log(BslPlugin.createErrorStatus("Error while removing BSL markers.", e)); //$NON-NLS-1$
            }
            // Remove cached values after translate project.
            moduleCachedLoader.cleanCached(moduleURI);
         }

         // Cancellation that arrives during the cleanup still stops the method before any output
         // is queued.
         if (monitor.isCanceled())
         {
            return Status.CANCEL_STATUS;
         }

         // Translated text write TXT file to output
         try
         {
            // The text is always encoded as UTF-8; an IOException in this block ends with a logged
            // error that names the module URI.
            String text = translator.getProcessedText();

            ByteArrayInputStream delayedData = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            session.storeDelayedFiles(targetFile, delayedData);
         }
         catch (IOException e)
         {
            String message = e.getMessage();
            if (StringUtils.isNullOrEmpty(message))
            {
               // A null or empty exception message becomes empty, so the final text ends right
               // after the blank line following the URI.
               message = ""; //$NON-NLS-1$
            }
            message = "Cannot translate module: " + moduleURI + "\n\n" + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            IStatus status = BslPlugin.createErrorStatus(message, e);
            BslPlugin.log(status);
            return status;
         }
         finally
         {
            try
            {
               // Markers are cleared a second time after the output step, whether writing
               // succeeded or failed.
               sourceFile.deleteMarkers(BslPlugin.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
            }
            catch (CoreException e)
            {
               BslPlugin.log(BslPlugin.createErrorStatus("Error while removing BSL markers.", e)); //$NON-NLS-1$
            }
         }

         return Status.OK_STATUS;
      }

      if (BslPlugin.getDefault().isDebugging())
      {
         System.err.println("Source Module wasn't found" + EcoreUtil.getURI(source)); //$NON-NLS-1$
      }
      return Status.CANCEL_STATUS;
   }

   /**
    * Builds "Cannot translate module: <uri>", a blank line, then the exception message; an
    * exception without a message, such as a bare NullPointerException, leaves only the URI line
    * and two line breaks.
    */
   private IStatus createErrorStatus(EObject source, Exception e)
   {
      String message = e.getMessage();
      if (StringUtils.isNullOrEmpty(message))
      {
         message = "";
      }

      URI moduleURI = EcoreUtil.getURI(source);
      message = "Cannot translate module: " + moduleURI + "\n\n" + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      return BslPlugin.createErrorStatus(message, e);
   }
}
