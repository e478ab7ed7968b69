/*
 * Walks a BSL model tree depth-first and passes each visited node, with its class, to the abstract
 * doProcess hook. process stores the progress monitor and can first wait for derived data. It then
 * resets the work queue to the root, runs a one-time cross-reference resolution when the root is a
 * Module, and starts the walk. The overloaded doProcessInternal methods route nodes by runtime
 * type, and most of them report a node before descending into its children, so a parent is seen
 * before its contents. The walk checks the shared monitor for cancellation between nodes, and the
 * cancel indicator is created lazily from that monitor.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.model.AwaitExpression;
import com._1c.g5.v8.dt.bsl.model.AwaitStatement;
import com._1c.g5.v8.dt.bsl.model.BinaryExpression;
import com._1c.g5.v8.dt.bsl.model.BreakStatement;
import com._1c.g5.v8.dt.bsl.model.Conditional;
import com._1c.g5.v8.dt.bsl.model.ContinueStatement;
import com._1c.g5.v8.dt.bsl.model.DeclareStatement;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.EventHandlerStatement;
import com._1c.g5.v8.dt.bsl.model.ExplicitVariable;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.ForEachStatement;
import com._1c.g5.v8.dt.bsl.model.ForToStatement;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.FunctionStyleCreator;
import com._1c.g5.v8.dt.bsl.model.IfStatement;
import com._1c.g5.v8.dt.bsl.model.ImplicitVariable;
import com._1c.g5.v8.dt.bsl.model.IndexAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Label;
import com._1c.g5.v8.dt.bsl.model.LabeledStatement;
import com._1c.g5.v8.dt.bsl.model.Literal;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.Pragma;
import com._1c.g5.v8.dt.bsl.model.Preprocessor;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItem;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemDeclareStatement;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemExpression;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemMethodStatement;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemStatements;
import com._1c.g5.v8.dt.bsl.model.RaiseStatement;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessorDeclareStatement;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessorExpression;
import com._1c.g5.v8.dt.bsl.model.ReturnStatement;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.TryExceptStatement;
import com._1c.g5.v8.dt.bsl.model.UnaryExpression;
import com._1c.g5.v8.dt.bsl.model.WhileStatement;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.bsl.resource.BslResolveCrossReferencesJob;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.IBasicProcessor;
import com.e1c.langtool.v8.dt.DerivedDataUtils;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.xtext.MonitorBasedCancelIndicator;
import com.google.inject.Inject;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Subclasses implement doProcess and may call setWaitDerivedDataComputation or setDeepAnalysis;
 * both flags are read inside process, so they take effect only if set before it runs. The injected
 * lookup services are used only when waiting for derived data.
 */
public abstract class ModuleProcessor implements IBasicProcessor
{

	/**
	 * Root of the walk: a Module root gets initModule before traversal, and any other EObject is
	 * walked as given without that preparation.
	 */
	protected final EObject rootObject;

	/**
	 * Holds at most the single root object; process clears it each call, so repeated calls never
	 * accumulate roots.
	 */
	private final Collection<EObject> allObjects = new ArrayDeque<>();

	/**
	 * Built on the first getCancelIndicator call and kept afterwards. If that first call happens
	 * while monitor is still null, the cached value stays CancelIndicator.NullImpl even after
	 * process sets a monitor.
	 */
	private CancelIndicator cancelIndicator;

	/**
	 * Makes initModule do its work at most once per instance. It is set before resolution starts,
	 * so an exception during resolution is not retried on the next process call.
	 */
	private boolean initialized = false;

	/**
	 * Needed only by the derived-data wait in process.
	 */
	@Inject
	private IDerivedDataManagerProvider derivedDataManagerProvider;
	@Inject
	private IResourceLookup resourceLookup;

	/**
	 * Assigned by process; while it is null, isCanceled reports false and the walk cannot be
	 * stopped.
	 */
	protected IProgressMonitor monitor;
	/**
	 * Defaults to true, so process waits for derived data unless a subclass turns this off.
	 */
	private boolean waitDerivedDataComputation = true;
	/**
	 * Defaults to true; when false, initModule skips cross-reference resolution entirely.
	 */
	private boolean deepAnalysis = true;

	public ModuleProcessor(EObject root)
	{
		this.rootObject = root;
	}

	/**
	 * Synchronized so concurrent first calls create only one indicator.
	 */
	public synchronized CancelIndicator getCancelIndicator()
	{
		if (this.cancelIndicator == null)
		{
			this.cancelIndicator =
					this.monitor == null ? CancelIndicator.NullImpl : new MonitorBasedCancelIndicator(this.monitor);
		}
		return this.cancelIndicator;
	}

	@Override
	public void process(IProgressMonitor monitor)
	{
		// Stored before any other step so that getCancelIndicator, reached from initModule through
		// resolveCrossReferences, can wrap this monitor.
		this.monitor = monitor;
		// One unit of work; done is called after the walk even when cancellation ended it early.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);

		if (isWaitDerivedDataComputation())
		{
			// The duration argument is the product 2 × 60 × 60 × 1000, which is 7,200,000.
			DerivedDataUtils.IDerivedDataAttr attr = new DerivedDataUtils.DerivedDataAttr(rootObject,
					2L * 60 * 60 * 1000, DerivedDataUtils.MD_FORM_SEGMENTS);
			// wait computation MD segments
			DerivedDataUtils.waitComputation(derivedDataManagerProvider, resourceLookup, attr);
		}

		// A later call walks the root once more, not a second copy of it.
		allObjects.clear();
		// Only a Module root gets the one-time resolution; either branch then queues the same root
		// for the walk.
		if (rootObject instanceof Module)
		{
			initModule();
			allObjects.add(rootObject);
		}
		else
		{
			allObjects.add(rootObject);
		}

		// Starts at the Collection overload, which hands the root to the EObject router.
		doProcessInternal(allObjects);

		subMonitor.done();
	}

	protected boolean isWaitDerivedDataComputation()
	{
		return this.waitDerivedDataComputation;
	}

	protected void setWaitDerivedDataComputation(boolean waitDerivedDataComputation)
	{
		this.waitDerivedDataComputation = waitDerivedDataComputation;
	}

	protected boolean isDeepAnalysis()
	{
		return this.deepAnalysis;
	}

	protected void setDeepAnalysis(boolean deepAnalysis)
	{
		this.deepAnalysis = deepAnalysis;
	}

	/**
	 * Runs its body at most once per instance. It does nothing unless deep analysis is on and the
	 * root belongs to a BslResource.
	 */
	protected void initModule()
	{
		if (this.initialized)
			return;

		this.initialized = true;

		// deep analysis
		if (isDeepAnalysis())
		{
			if (rootObject.eResource() instanceof BslResource)
			{
				BslResource resource = (BslResource)rootObject.eResource();
				// Skipped only when the resource already has both flags set. For example,
				// isDeepAnalysing true with isResolveCrossReference false still triggers
				// resolution.
				if (!(resource.isDeepAnalysing() && resource.isResolveCrossReference()))
				{
					try
					{
						// Single-thread mode covers only the resolution; the finally block resets
						// it even if resolution throws.
						BslResource.setSingleThreadMode();
						resolveCrossReferences(resource);
					}
					finally
					{
						// do cleanup
						BslResource.resetSingleThreadMode();
					}
				}
			}
		}
	}

	/**
	 * Attempt to process each model entry
	 * 
	 * @param <T>     processor class type
	 * @param stat    processor object
	 * @param objType processor object class type
	 */
	protected abstract <T extends EObject> void doProcess(T stat, Class<T> objType);

	/**
	 * The try body is walked before the except body, each through the Collection overload.
	 */
	private void doProcessInternal(TryExceptStatement stat)
	{
		doProcess(stat, TryExceptStatement.class);
		doProcessInternal(stat.getTryStatements());
		doProcessInternal(stat.getExceptStatements());
	}

	/**
	 * Turns on deep analysis for the resource, resolves its lazy references (which stops early
	 * when the indicator reports cancel), then joins every background resolve job found for the
	 * resource, so the walk sees resolved links.
	 */
	private void resolveCrossReferences(BslResource resource)
	{
		resource.setDeepAnalysis(true);
		// resolve all cross-references before processing
		EcoreUtil2.resolveLazyCrossReferences(resource, getCancelIndicator());
		Collection<BslResolveCrossReferencesJob> jobs = BslResolveCrossReferencesJob.findJobsByResource(resource);
		for (BslResolveCrossReferencesJob job : jobs)
		{
			try
			{
				// wait for the job to finish
				job.join();
			}
			catch (InterruptedException e)
			{
				// An interrupted join is logged, the interrupt kept for the caller, and no more jobs
				// are awaited.
				BslPlugin.logError(e);
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/**
	 * Order: the node itself, then the if branch, then each else-if branch in source order, then
	 * the else statements.
	 */
	private void doProcessInternal(IfStatement stat)
	{
		doProcess(stat, IfStatement.class);
		doProcessInternal(stat.getIfPart());
		for (Conditional cond : stat.getElsIfParts())
		{
			doProcessInternal(cond);
		}
		doProcessInternal(stat.getElseStatements());
	}

	/**
	 * Conditional is never reported to doProcess itself; only its predicate and statements are
	 * visited. A null branch is ignored.
	 */
	private void doProcessInternal(Conditional cond)
	{
		if (cond == null || isCanceled())
			return;
		doProcessInternal(cond.getPredicate());
		doProcessInternal(cond.getStatements());
	}

	/**
	 * Reports cancellation only through the monitor set by process; with no monitor it always
	 * answers false.
	 */
	public boolean isCanceled()
	{
		return this.monitor == null ? false : this.monitor.isCanceled();
	}

	/**
	 * Both children are statically typed Expression, so they go through the Expression router;
	 * null values fall through its type checks.
	 */
	private void doProcessInternal(FunctionStyleCreator expr)
	{
		doProcess(expr, FunctionStyleCreator.class);
		doProcessInternal(expr.getTypeNameExpression());
		doProcessInternal(expr.getParamsExpression());
	}

	/**
	 * Cancellation is checked before each parameter, so a cancel stops the remaining parameters.
	 */
	private void doProcessInternal(OperatorStyleCreator expr)
	{
		doProcess(expr, OperatorStyleCreator.class);
		for (Expression param : expr.getParams())
		{
			if (isCanceled())
				return;
			doProcessInternal(param);
		}
	}

	/**
	 * Stops at the first element found after cancellation; elements already handled are not
	 * revisited.
	 */
	private void doProcessInternal(Collection<? extends EObject> objects)
	{
		for (EObject object : objects)
		{
			if (isCanceled())
				return;
			doProcessInternal(object);
		}
	}

	/**
	 * Central router for untyped nodes. The checks are ordered: Literal, DynamicFeatureAccess and
	 * Label come before the general Expression branch. Other expression types, StaticFeatureAccess
	 * included, reach the Expression router. A null node or one matching no listed type is skipped
	 * without a call to doProcess.
	 */
	private void doProcessInternal(EObject stat)
	{
		if (isCanceled())
			return;

		if (stat instanceof Method)
		{
			doProcessInternal((Method)stat);
		}
		else if (stat instanceof FormalParam)
		{
			doProcessInternal((FormalParam)stat);
		}
		else if (stat instanceof ImplicitVariable)
		{
			doProcessInternal((ImplicitVariable)stat);
		}
		else if (stat instanceof ExplicitVariable)
		{
			doProcessInternal((ExplicitVariable)stat);
		}
		else if (stat instanceof SimpleStatement)
		{
			doProcessInternal((SimpleStatement)stat);
		}
		else if (stat instanceof IfStatement)
		{
			doProcessInternal((IfStatement)stat);
		}
		else if (stat instanceof ForEachStatement)
		{
			doProcessInternal((ForEachStatement)stat);
		}
		else if (stat instanceof ReturnStatement)
		{
			doProcessInternal((ReturnStatement)stat);
		}
		else if (stat instanceof WhileStatement)
		{
			doProcessInternal((WhileStatement)stat);
		}
		else if (stat instanceof ForToStatement)
		{
			doProcessInternal((ForToStatement)stat);
		}
		else if (stat instanceof TryExceptStatement)
		{
			doProcessInternal((TryExceptStatement)stat);
		}
		else if (stat instanceof BreakStatement)
		{
			doProcessInternal((BreakStatement)stat);
		}
		else if (stat instanceof ContinueStatement)
		{
			doProcessInternal((ContinueStatement)stat);
		}
		else if (stat instanceof RaiseStatement)
		{
			doProcessInternal((RaiseStatement)stat);
		}
		else if (stat instanceof AwaitStatement)
		{
			doProcessInternal((AwaitStatement)stat);
		}
		else if (stat instanceof LabeledStatement)
		{
			doProcessInternal((LabeledStatement)stat);
		}
		else if (stat instanceof EventHandlerStatement)
		{
			doProcessInternal((EventHandlerStatement)stat);
		}
		else if (stat instanceof Preprocessor)
		{
			doProcessInternal((Preprocessor)stat);
		}
		else if (stat instanceof Pragma)
		{
			doProcessInternal((Pragma)stat);
		}
		else if (stat instanceof DeclareStatement)
		{
			doProcessInternal((DeclareStatement)stat);
		}
		else if (stat instanceof Literal)
		{
			doProcessInternal((Literal)stat);
		}
		else if (stat instanceof DynamicFeatureAccess)
		{
			doProcessInternal((DynamicFeatureAccess)stat);
		}
		else if (stat instanceof Label)
		{
			doProcessInternal((Label)stat);
		}
		else if (stat instanceof Expression)
		{
			doProcessInternal((Expression)stat);
		}
		else if (stat instanceof Module)
		{
			doProcessInternal((Module)stat);
		}
	}

	private void doProcessInternal(Module obj)
	{
		doProcess(obj, Module.class);
		doProcessInternal(obj.getDeclareStatements());
		doProcessInternal(obj.getImplicitVariables());
		doProcessInternal(obj.getDefaultPragmas());
		doProcessInternal(obj.getPreprocessors());
		doProcessInternal(obj.getMethods());
		doProcessInternal(obj.getStatements());
	}

	/**
	 * A StaticFeatureAccess left side is reported directly; any other left side, null included,
	 * goes through the Expression router. The right side is always walked after the left.
	 */
	private void doProcessInternal(SimpleStatement stat)
	{
		if (isCanceled())
			return;

		doProcess(stat, SimpleStatement.class);
		Expression left = stat.getLeft();
		if (left instanceof StaticFeatureAccess)
		{
			doProcessInternal((StaticFeatureAccess)left);
		}
		else
		{
			doProcessInternal(stat.getLeft());
		}
		doProcessInternal(stat.getRight());
	}

	private void doProcessInternal(Method stat)
	{
		doProcess(stat, Method.class);

		doProcessInternal(stat.getDeclareStatements());
		doProcessInternal(stat.getStatements());
		doProcessInternal(stat.getImplicitVariables());
		doProcessInternal(stat.getPragmas());
		doProcessInternal(stat.getFormalParams());
	}

	private void doProcessInternal(FormalParam stat)
	{
		doProcess(stat, FormalParam.class);
	}

	private void doProcessInternal(ImplicitVariable stat)
	{
		doProcess(stat, ImplicitVariable.class);
	}

	private void doProcessInternal(ExplicitVariable stat)
	{
		doProcess(stat, ExplicitVariable.class);
	}

	private void doProcessInternal(WhileStatement stat)
	{
		doProcess(stat, WhileStatement.class);
		doProcessInternal(stat.getPredicate());
		doProcessInternal(stat.getStatements());
	}

	/**
	 * Order: initializer, bound, loop variable, then body.
	 */
	private void doProcessInternal(ForToStatement stat)
	{
		doProcess(stat, ForToStatement.class);
		doProcessInternal(stat.getInitializer());
		doProcessInternal(stat.getBound());
		doProcessInternal(stat.getVariableAccess());
		doProcessInternal(stat.getStatements());
	}

	/**
	 * The collection expression is walked before the loop variable and body.
	 */
	private void doProcessInternal(ForEachStatement stat)
	{
		doProcess(stat, ForEachStatement.class);
		doProcessInternal(stat.getCollection());
		doProcessInternal(stat.getVariableAccess());
		doProcessInternal(stat.getStatements());
	}

	private void doProcessInternal(ReturnStatement stat)
	{
		doProcess(stat, ReturnStatement.class);
		doProcessInternal(stat.getExpression());
	}

	private void doProcessInternal(BreakStatement stat)
	{
		doProcess(stat, BreakStatement.class);
	}

	private void doProcessInternal(ContinueStatement stat)
	{
		doProcess(stat, ContinueStatement.class);
	}

	private void doProcessInternal(RaiseStatement stat)
	{
		doProcess(stat, RaiseStatement.class);
		doProcessInternal(stat.getExpressions());
	}

	private void doProcessInternal(AwaitStatement stat)
	{
		doProcess(stat, AwaitStatement.class);
		doProcessInternal(stat.getExpression());
	}

	private void doProcessInternal(LabeledStatement stat)
	{
		doProcess(stat, LabeledStatement.class);
		doProcessInternal(stat.getLabels());
		doProcessInternal(stat.getStatement());
	}

	private void doProcessInternal(Label label)
	{
		doProcess(label, Label.class);
	}

	/**
	 * Items come from BslUtil.getAllPreprocessorItems. Each item is tested against all five item
	 * kinds with separate if statements, not else-if, so an item matching several kinds has each
	 * matching part walked. Cancellation is checked before each item.
	 */
	private void doProcessInternal(Preprocessor stat)
	{
		doProcess(stat, Preprocessor.class);

		List<PreprocessorItem> allItems = BslUtil.getAllPreprocessorItems(stat);
		for (PreprocessorItem item : allItems)
		{
			if (isCanceled())
				return;
			if (item instanceof PreprocessorItemStatements)
			{
				doProcessInternal(((PreprocessorItemStatements)item).getStatements());
			}
			if (item instanceof PreprocessorItemDeclareStatement)
			{
				doProcessInternal(((PreprocessorItemDeclareStatement)item).getDeclareStatements());
			}
			if (item instanceof PreprocessorItemExpression)
			{
				doProcessInternal(((PreprocessorItemExpression)item).getExpression());
			}
			if (item instanceof PreprocessorItemMethodStatement)
			{
				doProcessInternal(((PreprocessorItemMethodStatement)item).getMethods());
				doProcessInternal(((PreprocessorItemMethodStatement)item).getPreprocessors());
			}
			if (item instanceof RegionPreprocessorDeclareStatement)
			{
				doProcessInternal(((RegionPreprocessorDeclareStatement)item).getPragmas());
				doProcessInternal(((RegionPreprocessorDeclareStatement)item).getVariables());
			}
		}
	}

	private void doProcessInternal(EventHandlerStatement stat)
	{
		doProcess(stat, EventHandlerStatement.class);
		doProcessInternal(stat.getEventExpression());
		doProcessInternal(stat.getHandlerExpression());
	}

	private void doProcessInternal(DeclareStatement stat)
	{
		doProcess(stat, DeclareStatement.class);
		doProcessInternal(stat.getPragmas());
		doProcessInternal(stat.getVariables());
	}

	private void doProcessInternal(Pragma pragma)
	{
		doProcess(pragma, Pragma.class);
	}

	/**
	 * Second router, picked at compile time for any getter typed Expression, so null inputs land
	 * here and fall through every check. Subtypes not listed here are ignored.
	 * RegionPreprocessorExpression is never reported to doProcess; only the expressions inside its
	 * item and item-after are walked, and only when those items are PreprocessorItemExpression.
	 */
	private void doProcessInternal(Expression expr)
	{
		if (isCanceled())
			return;

		if (expr instanceof StaticFeatureAccess)
		{
			doProcessInternal((StaticFeatureAccess)expr);
		}
		else if (expr instanceof DynamicFeatureAccess)
		{
			doProcessInternal((DynamicFeatureAccess)expr);
		}
		else if (expr instanceof Invocation)
		{
			doProcessInternal((Invocation)expr);
		}
		else if (expr instanceof BinaryExpression)
		{
			doProcessInternal((BinaryExpression)expr);
		}
		else if (expr instanceof UnaryExpression)
		{
			doProcessInternal((UnaryExpression)expr);
		}
		else if (expr instanceof IndexAccess)
		{
			doProcessInternal((IndexAccess)expr);
		}
		else if (expr instanceof FunctionStyleCreator)
		{
			doProcessInternal((FunctionStyleCreator)expr);
		}
		else if (expr instanceof OperatorStyleCreator)
		{
			doProcessInternal((OperatorStyleCreator)expr);
		}
		else if (expr instanceof AwaitExpression)
		{
			doProcessInternal((AwaitExpression)expr);
		}
		else if (expr instanceof Literal)
		{
			doProcessInternal((Literal)expr);
		}
		else if (expr instanceof RegionPreprocessorExpression)
		{
			PreprocessorItem item = ((RegionPreprocessorExpression)expr).getItem();
			if (item instanceof PreprocessorItemExpression)
			{
				doProcessInternal(((PreprocessorItemExpression)item).getExpression());
			}
			item = ((RegionPreprocessorExpression)expr).getItemAfter();
			if (item instanceof PreprocessorItemExpression)
			{
				doProcessInternal(((PreprocessorItemExpression)item).getExpression());
			}
		}
	}

	/**
	 * Left operand is walked before the right.
	 */
	private void doProcessInternal(BinaryExpression expr)
	{
		doProcess(expr, BinaryExpression.class);
		doProcessInternal(expr.getLeft());
		doProcessInternal(expr.getRight());
	}

	private void doProcessInternal(UnaryExpression expr)
	{
		doProcess(expr, UnaryExpression.class);
		doProcessInternal(expr.getOperand());
	}

	/**
	 * StaticFeatureAccess is a leaf here: no children are visited, and a null reference is
	 * ignored.
	 */
	private void doProcessInternal(StaticFeatureAccess expr)
	{
		if (expr != null)
		{
			doProcess(expr, StaticFeatureAccess.class);
		}
	}

	/**
	 * Reports the access before walking its source expression, so the outer access is seen before
	 * the object it reads from.
	 */
	private void doProcessInternal(DynamicFeatureAccess expr)
	{
		doProcess(expr, DynamicFeatureAccess.class);
		doProcessInternal(expr.getSource());
	}

	/**
	 * The method access is walked before the parameters, and cancellation is checked before each
	 * parameter.
	 */
	private void doProcessInternal(Invocation expr)
	{
		doProcess(expr, Invocation.class);
		doProcessInternal(expr.getMethodAccess());
		for (Expression param : expr.getParams())
		{
			if (isCanceled())
				return;
			doProcessInternal(param);
		}
	}

	/**
	 * The source is walked before the index expression.
	 */
	private void doProcessInternal(IndexAccess expr)
	{
		doProcess(expr, IndexAccess.class);
		doProcessInternal(expr.getSource());
		doProcessInternal(expr.getIndex());
	}

	private void doProcessInternal(AwaitExpression expr)
	{
		doProcess(expr, AwaitExpression.class);
		doProcessInternal(expr.getExpression());
	}

	private void doProcessInternal(Literal expr)
	{
		doProcess(expr, Literal.class);
	}
}
