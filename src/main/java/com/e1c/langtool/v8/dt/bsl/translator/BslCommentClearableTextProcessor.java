/*
 * Translates BSL documentation comments by adding text edits to one shared MultiTextEdit, and
 * clears comment text that has no stored translation. Field definitions go to processReturnParam,
 * which builds a feature key for the field name and then either deletes the name or hands the
 * field to inherited processing. Descriptions go through doProcessTranslatable, which settles the
 * translation text and passes it to translateDocComment. That method splits the translation into
 * lines, replaces the existing text and link parts one source line at a time, and then inserts any
 * translation lines left over. Deprecation keywords are swapped between the Russian and English
 * forms, and links that resolve to model objects are left in place.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.comment.BslCommentFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentKeyComputer;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentProcessor;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.scoping.IScopeProvider;

/**
 * The processor of BSL comments.
 *
 */
public final class BslCommentClearableTextProcessor extends BslCommentTextProcessor
{
	private final DocCommentKeyComputer keyComputer;
	private final ITranslationFeatureKeyProvider featureKeyProvider;

	private final IResourceLookup resourceLookup;
	private final IV8ProjectManager v8ProjectManager;
	private final IScopeProvider scopeProvider;

	/**
	 * Collects every edit as an absolute document offset. Edits are children of one MultiTextEdit,
	 * which rejects overlapping children, so no two parts may produce overlapping ranges.
	 */
	private final MultiTextEdit edit;
	private final TranslatorProperties translatorProperties;
	/**
	 * Computed once from the root comment; it decides whether a missing translation clears the
	 * text.
	 */
	private final boolean isMethodDescription;

	public BslCommentClearableTextProcessor(IFile file, FeatureKey featureKeyPreffix, BslDocumentationComment rootObject,
		List<INode> lines, MultiTextEdit edit, IProjectTranslationProvider translationProvider,
		Function<EObject,  String> eObjectReplaceProvider, TranslatorProperties translatorProperties,
		BslTranslationLogger problemLogger, Method method, BmOperationContext typeComputationContext,
		DocCommentKeyComputer keyComputer, ITranslationFeatureKeyProvider featureKeyProvider,
		IResourceLookup resourceLookup, IV8ProjectManager v8ProjectManager, IScopeProvider scopeProvider)
	{
		super(file, featureKeyPreffix, rootObject, lines, edit, translationProvider, eObjectReplaceProvider,
			translatorProperties, problemLogger, method, typeComputationContext);

		this.edit = edit;
		this.translatorProperties = translatorProperties;
		this.isMethodDescription = isMethodDescription(rootObject);

		this.keyComputer = keyComputer;
		this.featureKeyProvider = featureKeyProvider;
		this.resourceLookup = resourceLookup;
		this.v8ProjectManager = v8ProjectManager;
		this.scopeProvider = scopeProvider;

	}

	/**
	 * The method is the Method containing the context; it is null for a comment outside any
	 * method.
	 */
	public BslCommentClearableTextProcessor(IFile file, EObject context, FeatureKey featureKeyPreffix,
		BslDocumentationComment rootObject, List<INode> lines, MultiTextEdit edit,
		IProjectTranslationProvider translationProvider, Function<EObject,  String> eObjectReplaceProvider,
		TranslatorProperties translatorProperties, BslTranslationLogger problemLogger,
		BmOperationContext typeComputationContext, DocCommentKeyComputer keyComputer,
		ITranslationFeatureKeyProvider featureKeyProvider, IResourceLookup resourceLookup,
		IV8ProjectManager v8ProjectManager, IScopeProvider scopeProvider)
	{

		super(file, context, featureKeyPreffix, rootObject, lines, edit, translationProvider, eObjectReplaceProvider,
			translatorProperties, problemLogger, typeComputationContext, EcoreUtil2.getContainerOfType(context,
				Method.class));
		this.edit = edit;
		this.translatorProperties = translatorProperties;
		this.isMethodDescription = isMethodDescription(rootObject);
		this.keyComputer = keyComputer;
		this.featureKeyProvider = featureKeyProvider;
		this.resourceLookup = resourceLookup;
		this.v8ProjectManager = v8ProjectManager;
		this.scopeProvider = scopeProvider;

	}

	@Override
	protected <T> void doProcess(DocCommentProcessor.Parent parent, T object, Class<T> clazz)
	{
		// Field definitions skip the inherited path so their names can be deleted when no
		// translation is stored.
		if (object instanceof TypeSection.FieldDefinition field)
		{
			processReturnParam(parent, field);
		}
		else
		{
			super.doProcess(parent, object, clazz);
		}
	}

	@Override
	protected void doProcessTranslatable(BslDocumentationComment.Description object, FeatureValue fv)
	{
		TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
		String translation = this.translationProvider.getStoredTranslation(fv.getContextKey(), language);

		// With no stored translation, a method description is cleared only if the properties
		// request it, any other description is always cleared, and otherwise the method returns
		// and leaves the text untouched.
		if (StringUtils.isNullOrEmpty(translation) //
			&& this.translatorProperties.clearMethodDescriptions() //
			&& this.isMethodDescription)
		{
			translation = ""; //$NON-NLS-1$
		}
		else if (StringUtils.isNullOrEmpty(translation) //
			&& !this.isMethodDescription)
		{
			translation = ""; //$NON-NLS-1$
		}
		else if (StringUtils.isNullOrEmpty(translation))
		{
			return;
		}

		translateDocComment(object, translation, this.isMethodDescription);
	}

	@Override
	protected void replaceLinkPart(LinkPart link)
	{
		// Real links keep the inherited handling; unresolved links inside a type definition are
		// deleted, and any other unresolved link is left as written.
		if (isRealLink(link))
		{
			super.replaceLinkPart(link);
		}
		else if (link.getParent() instanceof TypeSection.TypeDefinition)
		{
			addReplace(lines.get(link.getLineNumber()), link.getOffset(), link.getInitialContent(), "", false); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean isRealLink(LinkPart link)
	{
		// Any link text starting with "http" counts as real without trying to resolve it.
		if (link.getLinkText().startsWith("http")) //$NON-NLS-1$
		{
			return true;
		}

		var parts = link.getPartsWithOffset().stream().filter(p -> !p.getFirst().isBlank()).toList();

		boolean isObjectFound = false;
		for (int i = 0; i < parts.size(); i++)
		{
			boolean isLastPart = i == parts.size() - 1;
			EObject obj = link.getActualObjectForPart(i, scopeProvider, context, v8ProjectManager,
				typeComputationContext);

			// The link is real once some segment resolves, unless a later last segment fails.
			// Example: A.B.C with A resolved and C unresolved gives false; with only B and C
			// resolved it gives true; with nothing resolved it gives false.
			if (obj != null && !isObjectFound)
			{
				isObjectFound = true;
			}
			else if (isObjectFound && obj == null && isLastPart)
			{
				return false;
			}
		}

		return isObjectFound;
	}

	/**
	 * Replaces the parts of the description with the translated text.
	 *
	 * @param object  the description of the documentation comment.
	 * @param translation  the translated text.
	 * @param methodDescription  whether the description is a method description.
	 *
	 */
	@Override
	protected void translateDocComment(BslDocumentationComment.Description object, String translation,
		boolean methodDescription)
	{
		// Carriage returns are dropped, and the -1 limit keeps trailing empty lines, so "a\n"
		// gives ["a", ""], which is two lines.
		String[] newParts = translation.replace("\r", "").split("\n", -1); //$NON-NLS-1$ //$NON-NLS-2$
		List<IDescriptionPart> textParts = object.getParts().stream().filter(
			p -> p instanceof TextPart && !isSkipTextPart(object, (TextPart)p) || (p instanceof LinkPart))
			.collect(Collectors.toList());

		int index = 0;

		int currentLine = -1;
		// The returned index counts the translation lines already used; processNewParts inserts
		// the rest.
		index = processTextParts(object, translation, methodDescription, newParts, textParts, index, currentLine);
		processNewParts(newParts, textParts, index);
	}

	@Override
	protected void replaceTypes(TypeSection.TypeDefinition typeDef)
	{
		super.replaceTypes(typeDef);

		if (typeDef.getLinkToExtensionFields() != null)
		{
			// An empty line array makes the extension fields link be replaced with an empty
			// string.
			addReplaceLinkPart(new String[] { }, 0, 0, typeDef.getLinkToExtensionFields(), false);
		}
	}

	private int processTextParts(BslDocumentationComment.Description object, String translation,
		boolean methodDescription, String[] newParts, //
		List<IDescriptionPart> textParts, int index, int currentLine)
	{
		boolean firstPart = true;
		for (IDescriptionPart part : textParts)
		{
			// Parts whose line number falls past the known lines are ignored.
			if (part.getLineNumber() >= this.lines.size())
			{
				continue;
			}

			if (part instanceof TextPart textPart)
			{
				if (textPart.getText().matches("/+")) //$NON-NLS-1$
				{
					continue;
				}

				String replace = ""; //$NON-NLS-1$
				if (index < newParts.length && currentLine < part.getLineNumber())
				{
					replace = newParts[index++];
				}

				replace = processSectionDash(object, part, textPart, replace);

				int depOffset = 0;

				INode node = lines.get(part.getLineNumber());

				// Called for its side effect: the deprecation keyword is stripped from the part's
				// text before that text is measured below.
				depOffset = processDeprecated(object, part, textPart, node, depOffset);

				// A cleared non-method description removes the whole comment line, except for
				// parts that begin with a dash, which are replaced in place instead.
				if (StringUtils.isNullOrEmpty(translation) //
					&& !methodDescription //
					&& !textPart.getText().stripLeading().startsWith("-")) //$NON-NLS-1$
				{

					clearCodeComments(node, textPart);
				}
				else
				{
					String text = node.getText().trim().replaceFirst("//", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$

					// The keyword length moves the replacement start past the keyword, and for
					// non-method descriptions the keyword itself is rewritten.
					depOffset = replaceDeprecated(text, node.getOffset() + textPart.getOffset(), methodDescription);

					addReplace(node, part.getOffset() + depOffset, textPart.getText(), replace, firstPart);
				}

			}
			else if (part instanceof LinkPart)
			{
				index = addReplaceLinkPart(newParts, index, currentLine, part, firstPart);
			}

			currentLine = part.getLineNumber();

			firstPart = false;
		}
		return index;
	}

	private String processSectionDash(BslDocumentationComment.Description object, IDescriptionPart part,
		TextPart textPart, String replace)
	{
		// On the first part, a leading dash in the source is kept when the translation lacks one.
		// Example: text " - Value" has "Value" (5 chars) after the dash, so the prefix is its
		// first 8 - 5 = 3 chars, " - ", and "Text" becomes " - Text".
		if (object.getParts().indexOf(part) == 0
			&& !replace.stripLeading().startsWith("-")) //$NON-NLS-1$
		{
			String text = textPart.getText();
			if (text.stripLeading().startsWith("-")) //$NON-NLS-1$
			{
				String preffix = text.substring(0, //
					text.length() - text.stripLeading().substring(1).stripLeading().length());
				replace = preffix + replace.stripLeading();
			}
		}
		return replace;
	}

	private int processDeprecated(BslDocumentationComment.Description object, IDescriptionPart part,
		TextPart textPart, INode node, int depOffset)
	{
		// The Russian keyword is checked only on the first part; the English one is checked on any
		// part. The keyword the text starts with is stripped from the part's text, and the length
		// of the translated keyword is returned.
		if ((object.getParts().indexOf(part) == 0
			&& textPart.getText().startsWith("Устарела.")) //$NON-NLS-1$
			|| textPart.getText().startsWith("Deprecated.")) //$NON-NLS-1$
		{
			// In a Russian-script project the English keyword is the one being translated, and the
			// reverse otherwise.
			boolean isRu = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
			String source = isRu ? "Deprecated." : "Устарела."; //$NON-NLS-1$ //$NON-NLS-2$
			String translation = isRu ? "Устарела." : "Deprecated."; //$NON-NLS-1$ //$NON-NLS-2$

			String keyword = textPart.getText().startsWith(source) ? source : translation;

			// The translated keyword's length is returned whichever keyword was found.
			depOffset = translation.length();
			textPart.setText(textPart.getText().trim().replaceFirst(keyword, "")); //$NON-NLS-1$
		}
		return depOffset;
	}

	private void processNewParts(String[] newParts, List<IDescriptionPart> textParts, int index)
	{
		if (index >= newParts.length || textParts.isEmpty())
		{
			return;
		}
		// Parts' offsets are relative to the start of their line, so subtracting 2 for the leading
		// "//" gives the indentation. Example: first part at 3 and last content " x" give 1 + 1 =
		// 2 spaces.
		int defaulOffset = textParts.get(0).getOffset() - 2;

		IDescriptionPart lastPart = textParts.get(textParts.size() - 1);
		String content;
		if (lastPart instanceof TextPart textPart)
		{
			content = textPart.getText();
		}
		else if (lastPart instanceof LinkPart linkPart)
		{
			content = linkPart.getInitialContent();
		}
		else
		{
			return;
		}

		if (content.startsWith(" ")) //$NON-NLS-1$
		{
			defaulOffset++;
		}

		int lineNumber = lastPart.getLineNumber();
		INode node = this.lines.get(lineNumber);
		// Leftover lines are inserted at the end of the last part's line node, each as a new "//"
		// line ending in the system line separator.
		int lastOffset = node.getOffset() + node.getLength();

		for (int i = index; i < newParts.length; i++)
		{
			String string = newParts[i];
			StringBuilder sb = new StringBuilder();
			sb.append("//"); //$NON-NLS-1$
			for (int j = 0; j < defaulOffset; j++)
			{
				sb.append(" "); //$NON-NLS-1$
			}
			sb.append(string);
			sb.append(System.lineSeparator());
			edit.addChild(new InsertEdit(lastOffset, sb.toString()));
		}
	}

	private int addReplaceLinkPart(String[] newParts, int index, int currentLine, IDescriptionPart part,
		boolean firstPart)
	{
		LinkPart link = (LinkPart)part;
		// Real links are kept and consume no translation line.
		if (isRealLink(link))
		{
			return index;
		}
		String replace = ""; //$NON-NLS-1$
		if (index < newParts.length && currentLine < part.getLineNumber())
		{
			replace = newParts[index++];
		}

		INode node = lines.get(part.getLineNumber());
		addReplace(node, link.getOffset(), link.getInitialContent(), replace, firstPart);

		return index;
	}

	/**
	 * Deletes a whole comment line together with one line break, by walking back over the hidden
	 * leaf nodes that come before it.
	 */
	private void clearCodeComments(INode node, TextPart textPart)
	{
		int start = node.getTotalStartLine();
		String text = node.getText();
		int offset = node.getOffset();
		int length = node.getTotalLength();

		int shift = 0;
		// For any line but the first, the trailing break is left out of the range; a previous line
		// break found below is deleted in its place.
		if (start > 1 //
			&& text.endsWith(System.lineSeparator()))
		{
			shift = System.lineSeparator().length();
		}
		else if (start > 1 //
			&& text.endsWith("\n")) //$NON-NLS-1$
		{
			shift = 1;
		}

		length -= shift;

		INode prev = node;
		while (prev != null && prev.hasPreviousSibling())
		{
			prev = prev.getPreviousSibling();
			int prevStart = prev.getTotalStartLine();
			String prevText = prev.getText();
			int prevEnd = prev.getTotalEndLine();

			if (prev instanceof ILeafNode leaf && leaf.isHidden())
			{
				// Hidden leaves on the same line, such as indentation before "//", move the start
				// of the deletion back.
				if (prevEnd == start && prevStart == start)
				{
					offset = prev.getOffset();
					length += prev.getTotalLength();
					continue;
				}
				else if (prevEnd == start && prevStart < start && prevText.equals(System.lineSeparator()))
				{
					offset -= System.lineSeparator().length();
					length += System.lineSeparator().length();
					break;
				}
				else if (prevEnd == start && prevStart < start && prevText.equals("\n")) //$NON-NLS-1$
				{
					offset -= "\n".length(); //$NON-NLS-1$
					length += "\n".length(); //$NON-NLS-1$
					break;
				}
				else if (prevEnd == start && prevStart < start && BslCommentUtils.isCommentNode(leaf))
				{
					length += shift;
					break;
				}
				else if (prevEnd == start && prevStart < start)
				{
					String[] lines = prevText.split("\n", -1); //$NON-NLS-1$
					if (lines.length > 0 && lines.length == prevEnd - prevStart + 1)
					{
						int addition = "\n".length() + lines[lines.length - 1].length(); //$NON-NLS-1$
						if (lines.length > 1 && lines[lines.length - 2].endsWith("\r")) //$NON-NLS-1$
						{
							addition++;
						}
						offset -= addition;
						length += addition;
					}

					break;
				}
			}
			else
			{
				// A visible sibling ends the walk.
				break;
			}
		}

		addChild(node, textPart, text, offset, length);
	}

	private void addChild(INode node, TextPart textPart, String text, int offset, int length)
	{
		// A part that starts past offset 2 deletes only its own text; otherwise the whole range
		// computed by clearCodeComments is deleted.
		int targetOffset = textPart.getOffset() > 2 ? node.getOffset() + textPart.getOffset() : offset;
		int targetLength = textPart.getOffset() > 2 ? textPart.getText().length() : length;
		// With one of the listed markers in the line, or an offset past 3, the trimmed length is
		// used, so whitespace around the text stays.
		if (textPart.getOffset() > 2
			&& (text.contains("См.") //$NON-NLS-1$
				|| text.contains("см.") //$NON-NLS-1$
				|| text.contains("See") //$NON-NLS-1$
				|| text.contains("see") //$NON-NLS-1$
				|| textPart.getOffset() > 3))
		{
			targetLength = textPart.getText().trim().length();
		}

		String source = text.trim().replaceFirst("//", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		// A deprecation keyword at the start is kept: the deletion starts after it.
		int depLength = replaceDeprecated(source, targetOffset, this.isMethodDescription);

		targetOffset += depLength;
		edit.addChild(new DeleteEdit(targetOffset, targetLength));
	}

	/**
	 * Returns 0 when the text has no deprecation keyword. Example: in a non-Russian project, a
	 * line starting with the Russian keyword has it replaced by "Deprecated." (non-method
	 * descriptions only), and 9 is returned.
	 */
	private int replaceDeprecated(String sourceText, int targetOffset, boolean methodDescription)
	{
		int length = 0;
		if (sourceText.startsWith("Устарела.") //$NON-NLS-1$
			|| sourceText.startsWith("Deprecated.")) //$NON-NLS-1$
		{
			boolean isRu = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
			String source = isRu ? "Deprecated." : "Устарела."; //$NON-NLS-1$ //$NON-NLS-2$
			String translated = isRu ? "Устарела." : "Deprecated."; //$NON-NLS-1$ //$NON-NLS-2$
			// The keyword is the one the text starts with: the source one, or the translated one
			// already there.
			String keyword = sourceText.startsWith(source) ? source : translated;

			if (!methodDescription)
			{
				edit.addChild(new ReplaceEdit(targetOffset, keyword.length(), translated));
			}

			length = keyword.length();
		}
		return length;
	}

	private void processReturnParam(DocCommentProcessor.Parent parent, TypeSection.FieldDefinition field)
	{

		// Unnamed fields and fields the key computer does not support get no edit.
		if (StringUtils.isNullOrEmpty(field.getName()) //
			|| !this.keyComputer.isSupported(field))
		{
			return;
		}

		FeatureKey key = this.keyComputer.getFeatureKey(parent, field);
		if (key != null)
		{
			key = key.append(BslCommentFeatureSettings.Literals.FIELD_DEFINITION__NAME.getName());
		}
		if (key == null || key.isEmpty())
		{
			return;
		}

		String featureValue = field.getName();
		// Surrounding double quotes are removed, so "\"Name\"" becomes "Name".
		if (featureValue.startsWith("\"") && featureValue.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			featureValue = featureValue.substring(1, featureValue.length() - 1);
		}

		// The key prefix comes from the method, then from the context's method, then from the
		// context's module; with none of these the field is skipped.
		Method fieldMethod = this.method;
		Module fieldModule = null;

		if (fieldMethod == null)
		{
			fieldMethod = EcoreUtil2.getContainerOfType(this.context, Method.class);
		}
		if (fieldMethod == null)
		{
			fieldModule = EcoreUtil2.getContainerOfType(this.context, Module.class);
		}
		FeatureKey featureKeyPreffix;
		if (fieldMethod != null)
		{
			featureKeyPreffix = this.featureKeyProvider.getKey(fieldMethod);
		}
		else if (fieldModule != null)
		{
			featureKeyPreffix = this.featureKeyProvider.getKey(fieldModule);
		}
		else
		{
			return;
		}
		FeatureKey featureKey = featureKeyPreffix.append(key);

		boolean computedValue = isComputedValue(parent, field);
		IFile resourceFile = this.resourceLookup.getPlatformResource(this.context);
		FeatureValue fv = new PersistableFeatureValue(resourceFile, featureKey,
			BslCommentFeatureSettings.Literals.FIELD_DEFINITION__NAME, featureValue, computedValue);

		String defaultLanguageCode = FeaturesCollectorUtil.getDefaultLanguageCode(this.context, //
			this.v8ProjectManager);

		// The default-language string is seeded with the source name before the stored translation
		// is looked up for this value.
		fv.getLocalStrings().put(defaultLanguageCode, featureValue);

		TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
		String translation = this.translationProvider.getStoredTranslation((ContextTranslationKey)fv, language);

		// Without a stored translation the field name is deleted from the comment; otherwise the
		// field goes to inherited processing.
		if (StringUtils.isNullOrEmpty(translation))
		{
			INode node = this.lines.get(field.getLineNumber());
			int targetOffset = node.getOffset() + field.getNameOffset();
			edit.addChild(new DeleteEdit(targetOffset, field.getName().length()));
		}
		else
		{
			super.doProcess(parent, field, TypeSection.FieldDefinition.class);
		}
	}
}
