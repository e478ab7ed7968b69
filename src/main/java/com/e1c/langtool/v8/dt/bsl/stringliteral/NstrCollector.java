/*
 * Collects NStr string literals as translatable feature values. collect reads the literal's
 * localized strings and requires a non-empty entry for the context's default language. It builds a
 * context key from the trimmed default-language text and the literal's feature key, then fills
 * local strings for the configured languages. The resulting value goes to the context's add
 * action. When the project's collector properties ask for it, a snippet of surrounding source
 * lines with a position header is attached as code context.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public class NstrCollector implements TypedStringLiteralFeatureValueCollector
{
	@Inject
	private IResourceLookup resourceLookup;

	@Inject
	private BslPreferences preferences;
	
	@Inject
	private IStringLiteralTypeComputer typeComputer;
	
	@Override
	public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
	{
		return typeComputer.containsAnyType(types, new String[] {"NStr"});
	}

	@Override
	public void collect(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
	{
		// Nothing is collected unless interface strings are requested.
		if (!context.getParameters()
				.isCollectInterfaceStrings())
			return;

		Map<String, String> nls = BslUtils.getNlsLocalStrings(literal);
		if (nls.isEmpty() || StringUtils.isNullOrEmpty(nls.get(context.getDefaultLanguageCode())))
			return;

		String nlsString = nls.get(context.getDefaultLanguageCode()).trim();
		IFile file = resourceLookup.getPlatformResource(literal);
		FeatureKey featureKey = context.getFeatureKeyProvider().getFeatureKey(literal,
				BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES);
		ContextTranslationKey contextKey = new ContextTranslationKeyImpl(file, featureKey,
				BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, nlsString);
		FeatureValue featureValue = new PersistableFeatureValue(contextKey, false, getCodeContext(literal));
		
		FeaturesCollectorUtil.fillLocalStrings(featureValue.getLocalStrings(), nls,
				context.getParameters().getLanguages());

		// The default text can still be empty after trimming if it was only whitespace, so such a
		// literal is kept only when other languages have text or empty values are collected.
		boolean hasValue = StringUtils.isNotEmpty(nlsString) || !featureValue.getLocalStrings().isEmpty();
		if (!context.getParameters().isCollectEmptyValue() && !hasValue)
			return;

		context.getAddAction().accept(literal, featureValue);
	}

	private String getCodeContext(EObject object)
	{
		CollectorProperties prop = getCollectorProperties(object);
		if (null == prop)
			return null;
		if (prop.collectNstrCodeContext())
		{
			ICompositeNode node = NodeModelUtils.findActualNodeFor(object);
			int start = node.getStartLine() - prop.collectNstrCodeContextLinesBefore();
			if (start < 1)
				start = 1;
			int end = node.getEndLine() + prop.collectNstrCodeContextLinesAfter();
			// The context node is the nearest ancestor whose span strictly encloses start and end,
			// or the root when none does.
			INode contextNode = getContextNode(node, start, end);
			String[] lines = contextNode.getText().split("\n", -1); //$NON-NLS-1$
			if (end > contextNode.getTotalEndLine())
				end = contextNode.getTotalEndLine();

			StringBuilder sb = new StringBuilder(MessageFormat.format("@{0}, {1}-{2}", //$NON-NLS-1$
					String.valueOf(node.getStartLine()), String.valueOf(start), String.valueOf(end)));
			int shift = contextNode.getTotalStartLine() - 1;
			end -= shift;
			start -= shift;
			for (int i = start - 1; i >= 0 && i < lines.length; i++)
			{
				if (i >= end)
					break;
				sb.append(System.lineSeparator());
				String line = lines[i];
				// When BslUtils.SYSTEM_LINE_SEPARATOR is not "\n", a trailing "\r" left by
				// splitting on "\n" is removed; every line is preceded by System.lineSeparator().
				if (!"\n".equals(BslUtils.SYSTEM_LINE_SEPARATOR) //$NON-NLS-1$
						&& line.endsWith("\r")) //$NON-NLS-1$
					line = line.substring(0, line.length() - 1);
				sb.append(line);
			}
			return sb.toString();
		}
		return null;
	}
	
	private INode getContextNode(INode node, int start, int end)
	{
		INode context = node;
		while (context.getParent() != null)
		{
			if (context.getTotalStartLine() < start && context.getTotalEndLine() > end)
				break;
			context = context.getParent();
		}
		return context;
	}
	
	private CollectorProperties getCollectorProperties(EObject object)
	{
		// The resource lookup may find no project for the object, in which case no collector
		// properties apply.
		IProject project = resourceLookup.getProject(object);
		if (project != null)
		{
			return preferences.getCollectorProperties(project);
		}
		return null;
	}
}
