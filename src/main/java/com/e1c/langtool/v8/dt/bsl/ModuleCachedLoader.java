/*
 * Loads BSL Module objects from a project's model, either from a workspace .bsl file or from a
 * URI, and resolves each returned module's lazy cross-references with deep analysis on. Resources
 * are reached through the engine's BslBmLinkProvider external URI resolver, which cleanCached also
 * uses to drop a cached resource. A set of URIs, guarded by a read-write lock and shared by all
 * callers of this singleton, marks resources being resolved. Other threads wanting the same
 * resource poll every 200 ms until it is free, the caller cancels or five minutes pass.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmExternalUriResolver;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.bm.BslBmLinkProvider;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.resource.BslResolveCrossReferencesJob;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Loads BSL modules with resolved cross-references and cleans cached ones in 1C:EDT
 */
@Singleton
public class ModuleCachedLoader
{

	/** Maximum time in milliseconds to wait while another thread resolves cross-references of the resource */
	private static final long WAIT_RESOLVING = Duration.ofMinutes(5L).toMillis();

	/**
	 * Gives the BM model of a project or URI; a null model ends each lookup with null.
	 */
	private final IBmModelManager modelManager;
	/**
	 * URIs of resources whose cross-references are being resolved now.
	 */
	private final Set<URI> currentResolving = ConcurrentHashMap.newKeySet();
	/**
	 * The write lock covers the check-then-add of a claim and each removal; the read lock covers
	 * membership queries.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Initializes a new instance of {@link ModuleCachedLoader}
	 * @param modelManager
	 */
	@Inject
	public ModuleCachedLoader(final IBmModelManager modelManager)
	{
		this.modelManager = modelManager;
	}

	/**
	 * Get module by in system file (.bsl-file)
	 * @param file
	 * @param cancelIndicator
	 * @return
	 */
	@Nullable
	public Module getModule(@NonNull final IFile file, @NonNull final CancelIndicator cancelIndicator)
	{
		// The workspace path is turned into a platform resource URI with its segments encoded.
		final URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);

		final IBmModel model = modelManager.getModel(file.getProject());
		if (model == null)
		{
			return null;
		}
		final BslBmLinkProvider provider = getBslProvider(model);
		if (provider == null)
		{
			return null;
		}
		final Resource resource = provider.getResource(uri);
		if (!(resource instanceof BslResource))
		{
			return null;
		}
		// References are resolved before the root object is read, so the module is returned
		// linked.
		resolveResource((BslResource) resource, cancelIndicator);

		// The first root content is expected to be the module; anything else gives null.
		final EObject source = resource.getContents().get(0);
		if (source instanceof Module)
		{
			return (Module) source;
		}

		return null;
	}

	/**
	 * Get module by URI
	 * @param uri
	 * @param context
	 * @param cancelIndicator
	 * @return
	 */
	@Nullable
	public Module getModule(@NonNull final URI uri, @NonNull final EObject context,
			@NonNull final CancelIndicator cancelIndicator)
	{
		final IBmModel model = modelManager.getModel(uri);
		if (model == null)
		{
			return null;
		}

		// BM URIs are read through a transaction; other URIs go through the link provider and then
		// the engine's resolve.
		if (BmUriUtil.isBmUri(uri))
		{
			// The caller's transaction is reused when present; only a transaction opened here is
			// committed in finally.
			IBmTransaction transaction = model.getEngine().getCurrentTransaction();

			boolean newTransaction = false;
			if (transaction == null)
			{
				transaction = model.getEngine().beginReadOnlyTransaction(true);
				newTransaction = true;
			}
			try
			{
				final IBmObject source = transaction.getObjectByUri(uri);
				if (source instanceof Module)
				{
					resolveModule((Module) source, cancelIndicator);
					return (Module) source;
				}
			}
			finally
			{
				if (newTransaction)
				{
					transaction.commit();
				}
			}
		}
		else
		{
			final BslBmLinkProvider provider = getBslProvider(model);
			if (provider != null)
			{
				// A cached object is tried first; otherwise the resource is loaded and resolved,
				// and the object is found by the URI fragment.
				EObject source = provider.getObject(uri);
				if (source == null)
				{
					final Resource resource = provider.getResource(uri);
					if (resource instanceof BslResource)
					{
						resolveResource((BslResource) resource, cancelIndicator);
						source = resource.getEObject(uri.fragment());
					}
				}
				if (source instanceof Module)
				{
					resolveModule((Module) source, cancelIndicator);
					return (Module) source;
				}
			}
			// Reached when there is no provider or it yields no module; a proxy returned by the
			// engine is resolved against the context object.
			EObject source = model.getEngine().resolve(uri, BslPackage.Literals.MODULE);
			if ((source != null) && source.eIsProxy())
			{
				source = EcoreUtil.resolve(source, context);
			}
			if (source instanceof Module)
			{
				resolveModule((Module) source, cancelIndicator);
				return (Module) source;
			}
		}
		return null;
	}

	/**
	 * Clean 1C:EDT cache for URI
	 * @param uri
	 */
	public void cleanCached(final URI uri)
	{
		// Nothing is cleaned when no model owns the URI.
		final IBmModel model = modelManager.getModel(uri);
		if (model == null)
		{
			return;
		}

		final BslBmLinkProvider provider = getBslProvider(model);
		if (provider != null)
		{
			provider.remove(uri);
		}
	}

	/**
	 * Get provider for resolve .bsl-files
	 * @param model
	 * @return
	 */
	@Nullable
	private BslBmLinkProvider getBslProvider(final IBmModel model)
	{
		// Returns the first BslBmLinkProvider among the engine's external URI resolvers, or null
		// if there is none.
		for (IBmExternalUriResolver provider : model.getEngine().getExternalUriResolvers())
		{
			if (provider instanceof BslBmLinkProvider)
			{
				return (BslBmLinkProvider) provider;
			}
		}
		return null;
	}

	/**
	 * Resolve resource if need
	 * @param module
	 * @param cancelIndicator
	 */
	private void resolveModule(final Module module, final CancelIndicator cancelIndicator)
	{
		// The module's resource is cast to BslResource and resolved like any other resource.
		final BslResource resource = (BslResource) module.eResource();
		resolveResource(resource, cancelIndicator);
	}

	/**
	 * Resolve resource if need
	 * @param resource
	 * @param cancelIndicator
	 */
	private void resolveResource(final BslResource resource, final CancelIndicator cancelIndicator)
	{
		final URI uri = resource.getURI();

		// The deadline is five minutes ahead, so a wait starting at time t stops polling after t +
		// 300000 ms. The loop goes on while the deadline has not passed and the URI is busy or
		// cannot be claimed.
		final long waitUntil = System.currentTimeMillis() + WAIT_RESOLVING;
		boolean timeOut = false;

		// wait while another thread resolves the same resource
		while (!(timeOut = waitUntil < System.currentTimeMillis()) && (isResolving(uri) || !tryToStartResloving(uri)))
		{
			// A canceled caller stops waiting and leaves the resolving to the other thread.
			if (cancelIndicator.isCanceled())
				return;
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				// An interrupt is logged and kept for the caller, and waiting stops without
				// resolving.
				BslPlugin.logError(e);
				Thread.currentThread().interrupt();
				return;
			}
		}
		// After a timeout with the URI still busy, a warning is logged and this thread goes on to
		// resolve.
		if (timeOut && isResolving(uri))
		{
			final String message = MessageFormat.format("BSL resolve cross-reference incomplete in 5 min {0}", uri);
			final IStatus status = BslPlugin.createWarningStatus(message);
			BslPlugin.log(status);
		}
		// Marks the URI as in progress under the write lock.
		lock.writeLock().lock();
		currentResolving.add(uri);
		lock.writeLock().unlock();
		try
		{
			// Work is done only when deep analysis is off or the batch is not linked; otherwise
			// the URI is just released.
			if (!resource.isDeepAnalysing() || !resource.isLinkedBatch())
			{
				// Single-thread mode is set for this resolution and reset in finally whatever
				// happens.
				BslResource.setSingleThreadMode();
				resource.setDeepAnalysis(true);
				EcoreUtil2.resolveLazyCrossReferences(resource, cancelIndicator);
				// Waits for every background cross-reference job of this resource, so the resource
				// is complete on return.
				final Collection<BslResolveCrossReferencesJob> jobs = BslResolveCrossReferencesJob
						.findJobsByResource(resource);
				for (BslResolveCrossReferencesJob job : jobs)
				{
					job.join();
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged, not thrown, so the caller still receives the module.
			BslPlugin.logError(e);
		}
		finally
		{
			BslResource.resetSingleThreadMode();
			lock.writeLock().lock();
			// Removing the URI in finally lets waiting threads claim it even after a failure.
			currentResolving.remove(uri);
			lock.writeLock().unlock();
		}
	}

	/**
	 * Get bool value that resource references are being resolved now
	 * @param uri
	 * @return
	 */
	private boolean isResolving(final URI uri)
	{
		// The read lock lets many threads check at once while a claim or release holds the write
		// lock out.
		lock.readLock().lock();
		try
		{
			return currentResolving.contains(uri);
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	/**
	 * Try to start resolving resource 
	 * @param uri
	 * @return
	 */
	private boolean tryToStartResloving(final URI uri)
	{
		lock.writeLock().lock();
		try
		{
			// Check and add run under one write lock, so two threads cannot both claim the same
			// URI here.
			if (currentResolving.contains(uri))
			{
				return false;
			}
			currentResolving.add(uri);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return true;
	}
}
