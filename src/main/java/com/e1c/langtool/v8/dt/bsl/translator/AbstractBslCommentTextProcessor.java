/*
 * Holds the state shared by BSL documentation comment text processors: the enclosing module and
 * method, the comment's source line nodes, a translation provider and a function that maps a model
 * object to replacement text. Its one method fills a project-wide cache of derived property
 * translations for a comment's field definitions. Entries are keyed by module URI, method name and
 * an offset measured from the start of the method, so each field is resolved once and later
 * lookups reuse the stored text.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentCollector;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentProcessor;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public abstract class AbstractBslCommentTextProcessor extends DocCommentCollector
{
	protected final Module module;
	protected final Method method;
	/**
	 * Source line nodes of the comment; every lookup indexes this list with a part's
	 * getLineNumber().
	 */
	protected final List<INode> lines;

	protected final IProjectTranslationProvider translationProvider;
	protected final Function<EObject,  String> eObjectReplaceProvider;

	protected AbstractBslCommentTextProcessor(IFile file, FeatureKey featureKeyPreffix,
		IDescriptionPart rootObject, List<INode> lines, ICollectingParameters parameters,
		IProjectTranslationProvider translationProvider, Function<EObject,  String> eObjectReplaceProvider,
		Method method, BmOperationContext typeComputationContext)
	{
		// The method doubles as the collector's context, and the module is found by walking up the
		// model from the method.
		super(file, featureKeyPreffix, rootObject, parameters, null, method, typeComputationContext);
		module = EcoreUtil2.getContainerOfType(method, Module.class);
		this.method = method;
		this.lines = lines;
		this.translationProvider = translationProvider;
		this.eObjectReplaceProvider = eObjectReplaceProvider;
	}

	protected AbstractBslCommentTextProcessor(IFile file, FeatureKey featureKeyPreffix,
		IDescriptionPart rootObject, List<INode> lines, ICollectingParameters parameters, EObject context,
		IProjectTranslationProvider translationProvider, Function<EObject,  String> eObjectReplaceProvider,
		BmOperationContext typeComputationContext, Method method)
	{
		// Here the context may be any object inside the module, so the module is found from the
		// context and the method may be null.
		super(file, featureKeyPreffix, rootObject, parameters, null, context, typeComputationContext);
		module = EcoreUtil2.getContainerOfType(context, Module.class);
		this.method = method;
		this.lines = lines;

		this.translationProvider = translationProvider;
		this.eObjectReplaceProvider = eObjectReplaceProvider;
	}

	protected void computeDerivedPropertyCache(DocCommentProcessor.Parent parent, TypeSection.FieldDefinition object)
	{
		// Only functions get cache entries; every other method returns without touching the cache.
		if (method instanceof com._1c.g5.v8.dt.bsl.model.Function)
		{
			var cache = translationProvider.getCache(BslDerivedPropertyCache.class);
			var moduleUri = EcoreUtil.getURI(module);
			INode node = lines.get(object.getLineNumber());
			ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(method);
			// The offset is relative to the method's start, so text added above the method does
			// not change the key. Example: line node at 500, method node at 400 and name offset 3
			// give 103.
			int localOffset = node.getOffset() - methodNode.getTotalOffset() + object.getNameOffset();
			var translation = cache.getTranslation(moduleUri, method.getName(), localOffset);

			// A translation already cached for this field ends the work, so replacement text is
			// computed at most once per key.
			if (StringUtils.isNotEmpty(translation))
			{
				return;
			}

			var properties = getFieldProperty(parent, object);

			if (properties.isEmpty())
			{
				return;
			}

			// The first property whose replacement text is non-empty wins and stops the loop; a
			// derived property is resolved through its source object when it has one.
			for (var property : properties)
			{
				EObject source = property;

				if (property instanceof DerivedProperty deriviedProperty && deriviedProperty.getSource() != null)
				{
					source = deriviedProperty.getSource();
				}

				translation = eObjectReplaceProvider.apply(source);
				if (StringUtils.isNotEmpty(translation))
				{
					cache.putTranslation(moduleUri.toString(), method.getName(), localOffset, translation);
					break;
				}
			}
		}
	}

}
