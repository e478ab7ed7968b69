/*
 * Turns the comment lines above a BSL variable into a BslDocumentationComment and computes
 * translation feature keys for variable comments. Parse rewrites the text first when the comment's
 * variable sits inside a ForEach, ForTo, Declare or Simple statement or a static feature access.
 * It appends a dash to comma-separated text that has none and prepends a synthetic "//Returns:"
 * line unless the text starts with "@", so the template parser reads the text as a return section
 * with types. If those return types do not resolve, the lines are moved back into the plain
 * description. A dash added here is stripped from the result afterwards.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.Block;
import com._1c.g5.v8.dt.bsl.model.DeclareStatement;
import com._1c.g5.v8.dt.bsl.model.ForEachStatement;
import com._1c.g5.v8.dt.bsl.model.ForToStatement;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.typesystem.util.TypeSystemUtil;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNode;
import org.eclipse.xtext.nodemodel.impl.HiddenLeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

@Singleton
public class BslDocCommentParser
{
	
	private final ITranslationFeatureKeyProvider featureKeyProvider;
	private final IScopeProvider scopeProvider;
	private final IQualifiedNameConverter qualifiedNameConverter;
	
	@Inject
	public BslDocCommentParser(IQualifiedNameConverter qualifiedNameConverter,
		ITranslationFeatureKeyProvider featureKeyProvider)
	{
		// The scope provider is looked up from the Xtext registry for "*.bsl" URIs; it is later
		// used to resolve return type names.
		IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE
			.getResourceServiceProvider(URI.createURI("*.bsl"));
		this.scopeProvider = rsp.get(IScopeProvider.class);
		this.featureKeyProvider = featureKeyProvider;
		this.qualifiedNameConverter = qualifiedNameConverter;
	}
	
	/**
	 * Both lists are changed in place: a synthetic node and line can be inserted at index 0, and a
	 * dash appended to the last line. The first node must be a leaf node; null or empty input
	 * gives null.
	 */
	public BslDocumentationComment parse(List<INode> nodes, boolean isOldCommentFormat)
	{
		if (nodes == null || nodes.isEmpty())
		{
			return null;
		}
		var text = BslUtils.getCommentLines(nodes);
		Variable variable = BslUtils.getCommentNodeVariable((ILeafNode)nodes.get(0));
		EObject parent = getVariableParent(variable);
		
		// Only a variable reached before any enclosing Method, inside one of the statement kinds
		// getVariableParent accepts, gets the return-type rewriting; a null variable counts as a
		// plain comment.
		boolean isDocComment = parent != null;
		
		boolean dashAdded = addDashSymbol(text, isDocComment);
		addReturnsStatement(nodes, text, isDocComment);
		
		BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(text, isOldCommentFormat);
		// Return types are checked only when a variable is found, since it serves as the scope
		// context.
		if (variable != null && isCommentHasIncorrectReturnTypes(comment, variable))
		{
			restoreCommentDescription(comment, text);
		}
		
		// Only a dash added by addDashSymbol is removed here; one already present in the text
		// stays.
		if (dashAdded)
		{
			removeLastDashInCommentDescription(comment);
			removeLastDashInReturnDesctription(comment);
		}
		
		return comment;
	}
	
	public boolean isCommentStartsWithAtSymbol(List<String> text, int contentIdx)
	{
		if (text == null || text.isEmpty())
		{
			return false;
		}
		if (text.isEmpty())
		{
			return false;
		}
		return text.get(contentIdx).replace("//", "").trim().startsWith("@");
	}
	
	/**
	 * A lone heading line is kept, since the removal needs at least two lines.
	 */
	public void removeReturnsStatement(List<String> text)
	{
		// если первая строка это название секции Return - удаляем
		if (text.size() > 1 && isStartsWithReturns(text))
		{
			text.remove(0);
		}
	}
	
	/**
	 * True when the return section holds only plain description text, or when any return type
	 * fails to resolve in the context's scope; no return section means false.
	 */
	public boolean isCommentHasIncorrectReturnTypes(BslDocumentationComment comment, EObject context)
	{
		BslDocumentationComment.ReturnSection returnSection = comment.getReturnSection();
		if (returnSection == null)
		{
			return false;
		}
		
		List<TypeSection> returnTypes = returnSection.getReturnTypes();
		if (isCommentHasIncorrectReturnDescription(comment, returnSection, returnTypes))
		{
			return true;
		}
		return isReturnTypesIncorrect(returnTypes, context);
	}
	
	/**
	 * Applies only when the main description is empty. Each remaining line becomes a TextPart of
	 * the description, numbered from 1. Then the return types and return description are cleared
	 * so the text does not appear in both sections.
	 */
	public void restoreCommentDescription(BslDocumentationComment comment, List<String> text)
	{
		BslDocumentationComment.Description description = comment.getDescription();
		if (!description.getParts().isEmpty())
		{
			return;
		}
		
		// если первая строка это название секции Return - удаляем
		removeReturnsStatement(text);
		BslDocumentationComment.ReturnSection returnSection = comment.getReturnSection();
		List<IDescriptionPart> descriptionParts = returnSection.getDescription().getParts();
		for (int lineIdx = 0; lineIdx < text.size(); lineIdx++)
		{
			int offset = 0;
			// смещение первого типа секции возврата
			List<TypeSection> types = returnSection.getReturnTypes();
			if (!types.isEmpty())
			{
				offset = types.get(0).getOffset();
			}
			// иначе смещение части описания секции возврата
			if (offset == 0 && lineIdx < descriptionParts.size())
			{
				offset = descriptionParts.get(lineIdx).getOffset();
			}
			
			final String original = text.get(lineIdx);
			final String line = original.replace("//", "").trim();
			
			final int lineNumber = lineIdx + 1;
			// BslCommentUtils.trim works on the text after "//", so its second element is shifted
			// by two characters to count from the line start.
			Triple<String, Integer, Integer> trimLine =
				BslCommentUtils.trim(original.substring("//".length(), original.length()));
			trimLine = Tuples.create(trimLine.getFirst(), trimLine.getSecond() + "//".length(), trimLine.getThird());
			/*
			 * если строка начинается с тире и типы возврата указаны,
			 * то исправляем оффсет по началу текста строки
			 */
			boolean startWithDash = line.startsWith("-");
			boolean isTypesEmpty =
				comment.getReturnSection() != null && comment.getReturnSection().getReturnTypes().isEmpty();
			// For example, a dash line whose text starts at 3, with the first type at offset 10,
			// gets offset 3.
			if (startWithDash && (!isTypesEmpty) && trimLine.getSecond() < offset)
			{
				offset = trimLine.getSecond();
			}
			TextPart part = new TextPart(description, lineNumber, offset, line);
			description.addPart(part);
		}
		returnSection.getReturnTypes().clear();
		descriptionParts.clear();
		
		// A trailing dash is trimmed from the last restored line whether or not parse added it.
		removeLastDashInCommentDescription(comment);
	}
	
	/**
	 * blockVariables is caller-owned state recording, per variable, the block where its own key
	 * was last handed out. The first comment of a variable in a block gets the variable's key. A
	 * repeat in the same block, or a comment that is not the first, gets the enclosing method's
	 * key (or the variable's when outside a method) plus "Comment" and keyPreffix, which must not
	 * be null.
	 */
	public FeatureKey getVariableFeatureKey(EObject owner, EObject variable, Map<Variable, Block> blockVariables,
		String keyPreffix)
	{
		if (variable == null)
		{
			// Without a variable, the owner's key is used and blockVariables is left unchanged.
			return featureKeyProvider.getKey(owner);
		}
		
		FeatureKey featureKey;
		Block block = EcoreUtil2.getContainerOfType(owner, Block.class);
		if ((blockVariables.containsKey(variable) && blockVariables.get(variable).equals(block))
			|| !isFirstVariableComment(variable))
		{
			// переменная уже встречалась в этом блоке или комментарий не первый - общий ключ комментария
			Method method = EcoreUtil2.getContainerOfType(owner, Method.class);
			if (method != null)
			{
				featureKey = featureKeyProvider.getKey(method).append("Comment");
				if (!keyPreffix.isEmpty())
				{
					featureKey = featureKey.append(keyPreffix);
				}
			}
			else
			{
				featureKey = featureKeyProvider.getKey(variable).append("Comment");
				if (!keyPreffix.isEmpty())
				{
					featureKey = featureKey.append(keyPreffix);
				}
			}
		}
		else
		{
			// первый комментарий переменной - ключ самой переменной, запоминаем её блок
			featureKey = featureKeyProvider.getKey(variable);
			if (featureKey == null)
			{
				featureKey = featureKeyProvider.getKey(owner);
			}
			if (variable != null)
			{
				blockVariables.put((Variable)variable, block);
			}
		}
		return featureKey;
	}
	
	/**
	 * Looks only at the second line, dropping its first two characters. "// - text" gives true,
	 * while "// - a - b" and "//a - b" give false, as does a list of fewer than two lines.
	 */
	public boolean isCommentStartWithDash(List<String> commentContent)
	{
		if (commentContent.size() < 2)
		{
			return false;
		}
		String line = commentContent.get(1);
		line = line.substring(2, line.length()).trim();
		boolean startWithDash = line.startsWith("-");
		int dashPosition = startWithDash ? line.indexOf("-", 1) : line.indexOf("-");
		if (dashPosition != -1)
		{
			return false;
		}
		return startWithDash;
	}
	
	/**
	 * True when the variable lies in a Block that has a node and TypeSystemUtil finds a comment
	 * after the variable's statement within that block; any missing piece gives false.
	 */
	private boolean isFirstVariableComment(EObject variable)
	{
		if (variable instanceof Variable)
		{
			EObject parent = getVariableParent((Variable)variable);
			Block block = EcoreUtil2.getContainerOfType(variable, Block.class);
			if (block == null)
			{
				return false;
			}
			INode blockNode = NodeModelUtils.findActualNodeFor(block);
			if (blockNode == null)
			{
				return false;
			}
			List<String> commentContent = TypeSystemUtil.getCommentAfterObject(parent, blockNode, false);
			if (commentContent == null)
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Any section with no definitions, a blank type name, a name absent from the type scope, or a
	 * resolved type without a name marks the types incorrect; an empty list gives false.
	 */
	private boolean isReturnTypesIncorrect(List<TypeSection> returnTypes, EObject context)
	{
		IScope scope = scopeProvider.getScope(context, McorePackage.Literals.TYPE_DESCRIPTION__TYPES);
		for (TypeSection section : returnTypes)
		{
			List<TypeSection.TypeDefinition> definitions = section.getTypeDefinitions();
			if (definitions.isEmpty())
			{
				return true;
			}
			for (TypeSection.TypeDefinition definition : definitions)
			{
				String typeName = definition.getTypeName();
				if (StringUtils.isBlank(typeName))
				{
					return true;
				}
				QualifiedName fqn = qualifiedNameConverter.toQualifiedName(typeName);
				IEObjectDescription obj = scope.getSingleElement(fqn);
				if (obj == null)
				{
					return true;
				}
				
				TypeItem type = (TypeItem)EcoreUtil.resolve(obj.getEObjectOrProxy(), context);
				if (type.getName() == null)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A true result makes parse call restoreCommentDescription, which moves that text into the
	 * main description.
	 */
	private boolean isCommentHasIncorrectReturnDescription(BslDocumentationComment comment,
		BslDocumentationComment.ReturnSection returnSection, List<TypeSection> returnTypes)
	{
		// типов возврата нет, описание пусто, а описание секции возврата есть и без ссылок
		if (returnTypes.isEmpty() && comment.getDescription().getParts().isEmpty()
			&& !returnSection.getDescription().getParts().isEmpty() && returnSection.getDescription().getParts()
				.stream().noneMatch(p -> p.getClass().equals(LinkPart.class)))
		{
			return true;
		}
		return false;
	}
	
	private void removeLastDashInCommentDescription(BslDocumentationComment comment)
	{
		List<IDescriptionPart> parts = comment.getDescription().getParts();
		if (parts.isEmpty())
		{
			return;
		}
		
		int lastIdx = parts.size() - 1;
		if (!(parts.get(lastIdx) instanceof TextPart))
		{
			return;
		}
		
		replaceLastPartDescription(parts, lastIdx, comment.getDescription());
	}
	
	/**
	 * Works only when the main description is empty, trimming a trailing dash from the last text
	 * part of each return type's description.
	 */
	private void removeLastDashInReturnDesctription(BslDocumentationComment comment)
	{
		List<IDescriptionPart> descriptionParts = comment.getDescription().getParts();
		
		if (!descriptionParts.isEmpty())
		{
			return;
		}
		
		List<TypeSection> returnParts = comment.getReturnSection().getReturnTypes();
		if (returnParts.isEmpty())
		{
			return;
		}
		
		for (TypeSection returnPart : returnParts)
		{
			List<IDescriptionPart> parts = returnPart.getDescription().getParts();
			if (parts.isEmpty())
			{
				continue;
			}
			int lastIdx = parts.size() - 1;
			if (!(parts.get(lastIdx) instanceof TextPart))
			{
				continue;
			}
			
			replaceLastPartDescription(parts, lastIdx, returnPart.getDescription());
		}
	}
	
	/**
	 * The text is trimmed and its final dash dropped, so "Array, Structure -" becomes "Array,
	 * Structure ", with line number and offset kept.
	 */
	private void replaceLastPartDescription(List<IDescriptionPart> parts, int lastIdx, IDescriptionPart parent)
	{
		TextPart lastPart = (TextPart)parts.get(lastIdx);
		String text = lastPart.getText();
		if (text.trim().endsWith("-"))
		{
			text = new StringBuilder(text.trim()).reverse().replace(0, 1, "").reverse().toString();
			parts.set(lastIdx, new TextPart(parent, lastPart.getLineNumber(), lastPart.getOffset(), text));
		}
	}
	
	/**
	 * Only the exact lines "//Returns:" and its Russian counterpart count; a space after "//" does
	 * not match.
	 */
	private boolean isStartsWithReturns(List<String> text)
	{
		if (text.isEmpty())
		{
			return false;
		}
		if (!text.get(0).equals("//Returns:") && !text.get(0).equals("//Возвращаемое значение:"))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Walks up the containers and returns the first statement of the listed kinds, or null once a
	 * Method or the root is reached.
	 */
	private EObject getVariableParent(Variable object)
	{
		EObject e = object;
		while (e != null)
		{
			if (e instanceof ForEachStatement || e instanceof DeclareStatement || e instanceof ForToStatement
				|| e instanceof StaticFeatureAccess || e instanceof SimpleStatement)
			{
				return e;
			}
			else if (e instanceof Method)
			{
				return null;
			}
			e = e.eContainer();
		}
		return null;
	}
	
	/**
	 * The "//" prefixes are removed and the lines joined with spaces. Non-blank text that splits
	 * on commas into at least two pieces and has no dash gets "-" on its last line, so "// Number,
	 * String" becomes "// Number, String-".
	 */
	private boolean addDashSymbol(List<String> text, boolean isDocComment)
	{
		boolean dashAdded = false;
		if (isDocComment)
		{
			String comment = text.stream().map(s -> s.replaceFirst("//", "")).collect(Collectors.joining(" "));
			if (!StringUtils.isBlank(comment) && comment.split(",").length > 1 && !comment.contains("-"))
			{
				int lastIdx = text.size() - 1;
				text.set(lastIdx, text.get(lastIdx) + "-");
				dashAdded = true;
			}
		}
		return dashAdded;
	}
	
	/**
	 * The node and the text line are inserted at the same index so both lists stay aligned.
	 */
	private void addReturnsStatement(List<INode> lines, List<String> text, boolean isDocComment)
	{
		if (isDocComment && !isCommentStartsWithAtSymbol(text, 0))
		{
			String textReturn = "//Returns:";
			lines.add(0, new VirturalHiddenLeadNode(textReturn));
			text.add(0, textReturn);
		}
	}
	
	/**
	 * Node for the inserted heading line: offset and start line are -1, and each getRootNode call
	 * builds a new composite root holding only this text.
	 */
	private final class VirturalHiddenLeadNode extends HiddenLeafNode
	{
		private final String text;
		
		VirturalHiddenLeadNode(String text)
		{
			this.text = text;
		}
		
		public String getText()
		{
			return this.text;
		}
		
		public int getOffset()
		{
			return -1;
		}
		
		public int getStartLine()
		{
			return -1;
		}
		
		public ICompositeNode getRootNode()
		{
			return new VirturalCompositeNode(this.text);
		}
	}
	
	/**
	 * Root node for a synthetic heading line; it is its own root and reports -1 as offset and
	 * start line.
	 */
	private final class VirturalCompositeNode extends CompositeNode
	{
		private final String text;
		
		VirturalCompositeNode(String text)
		{
			this.text = text;
		}
		
		@Override
		public String getText()
		{
			return this.text;
		}
		
		@Override
		public ICompositeNode getRootNode()
		{
			return this;
		}
		
		@Override
		public int getOffset()
		{
			return -1;
		}
		
		@Override
		public int getStartLine()
		{
			return -1;
		}
	}
}
