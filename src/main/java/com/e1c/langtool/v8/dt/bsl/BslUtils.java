/*
 * Static helpers over the BSL model and its Xtext node model, with no mutable state. One group
 * reads text out of string literals: joined lines, query text, NStr language maps and
 * comma-separated keys. Another writes text back in literal notation, with doubled quotes and "|"
 * continuation lines, and works out tab indentation from node positions. A third finds the hidden
 * comment nodes next to code and the model object they document. In that group,
 * getUpAndDownCommentNodes gathers neighbouring comments, and getOwnerNode or getOwnerDocNode
 * resolve an owner from the last gathered node.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TagPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.model.Block;
import com._1c.g5.v8.dt.bsl.model.DeclareStatement;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.ForEachStatement;
import com._1c.g5.v8.dt.bsl.model.ForToStatement;
import com._1c.g5.v8.dt.bsl.model.IfStatement;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.Pragma;
import com._1c.g5.v8.dt.bsl.model.Preprocessor;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemMethodStatement;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItemModule;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContextTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeysTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeComputer;
import com._1c.g5.v8.dt.core.platform.V8ParametersStringParser;
import com._1c.g5.v8.dt.mcore.ContainingSourceDerivedProperty;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.ql.QlUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.RootNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Implemented utility functions for BSL model.
 *
 */
public final class BslUtils {

	/**
	 * Regex for a literal comma; the backslash escape only makes the comma explicit.
	 */
	public static final String KEY_SPLIT_REGEX = "\\,"; //$NON-NLS-1$

	public static final String STRING_LINE_SEPARATOR = "\n"; //$NON-NLS-1$
	/**
	 * Output of the formatting helpers is joined with the platform separator, while text read from
	 * literals is joined with STRING_LINE_SEPARATOR.
	 */
	public static final String SYSTEM_LINE_SEPARATOR = System.lineSeparator();

	public static final String QUOTE = "\""; //$NON-NLS-1$
	/**
	 * Matches an escaped quote pair as it appears inside a BSL string literal.
	 */
	public static final Pattern DOUBLE_QUOTE_PATTERN = Pattern.compile("\"\""); //$NON-NLS-1$

	/**
	 * In MessageFormat a doubled single quote prints one quote, so ("en", "Hi") renders as en =
	 * 'Hi'.
	 */
	private static final String SINGLE_ENTRY_NSTR_TEMPLATE = "{0} = ''{1}''"; //$NON-NLS-1$

	/**
	 * Start of a line comment in BSL, "//".
	 */
	public static final String COMMENT_START_TAG_BSL = "//"; //$NON-NLS-1$

	private BslUtils() {
		// nothing happens
	}

	/**
	 * Splits a comma list into trimmed keys and returns an empty array for null or empty input, or
	 * if any key fails KeysTypeComputer.isKey. Inside each key, the two-character escapes \n and
	 * \r become spaces before trimming. Example: "a, b" gives ["a", "b"]. String.split drops
	 * trailing empty pieces, so "a," gives ["a"].
	 */
	@Deprecated
	public static String[] splitStringKeys(String lines) {
		if (StringUtils.isNullOrEmpty(lines)) {
			return new String[0];
		}
		String[] keys = lines.split(KEY_SPLIT_REGEX);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].replace("\\n", " ").replace("\\r", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// fails on any invalid key
			if (!KeysTypeComputer.isKey(key.trim())) {
				return new String[0];
			}
			keys[i] = key;
		}
		return keys;
	}

	@Deprecated
	public static String[] splitStringKeys(StringLiteral literal) {
		String lines = getString(literal);
		return splitStringKeys(lines);
	}

	/**
	 * Parses the literal's joined text as a V8 parameter string, such as a language-to-text map. A
	 * parse status other than OK yields a new empty map instead of partial results.
	 */
	public static Map<String, String> getNlsLocalStrings(StringLiteral object) {
		String fullString = getString(object);

		V8ParametersStringParser parser = new V8ParametersStringParser(fullString);

		if (parser.getStatus().isOK()) {
			return parser.getParameters();
		}
		return Maps.newHashMap();
	}

	/**
	 * Lines are joined with "\n" regardless of platform, so callers see one separator form.
	 */
	public static String getString(StringLiteral literal) {
		return String.join(STRING_LINE_SEPARATOR, literal.lines(false));
	}

	/**
	 * The raw lines go through QlUtil.getActualQueryText before being joined with "\n".
	 */
	public static String getQueryText(StringLiteral literal) {
		List<String> lines = literal.lines(false);

		String[] newLines = QlUtil.getActualQueryText(lines.toArray(new String[] {}));
		return String.join(STRING_LINE_SEPARATOR, newLines);
	}

	/**
	 * Formats content to string literal notation. Replace inner quotes. Add "|" in
	 * next string lines, if you need.
	 */
	public static String formatForStringLiteral(String content, String prefixLine) {

		// Platform separators are first turned into "\n", so the manual split below sees a single
		// separator character (for example, "\r\n" on Windows).
		String toSplit = content.replace(System.lineSeparator(), STRING_LINE_SEPARATOR);
		List<String> lines = Lists.newArrayList();
		char newLineChar = STRING_LINE_SEPARATOR.charAt(0);
		int start = 0;
		for (int i = 0; i < toSplit.length(); i++) {
			char c = toSplit.charAt(i);
			if (c == newLineChar) {
				lines.add(toSplit.substring(start, i));
				start = i + 1;
				// means new line
				if (start == toSplit.length()) {
					lines.add(""); //$NON-NLS-1$
				}
			}
		}
		// Adds the text after the last separator. Empty content adds nothing, and the method
		// returns "".
		if (start < toSplit.length()) {
			lines.add(toSplit.substring(start, toSplit.length()));
		}

		List<String> newLines = Lists.newArrayListWithCapacity(lines.size());

		boolean isFirstLine = true;
		for (String line : lines) {
			// The first line follows the opening quote and is never prefixed, and later lines that
			// already start with "|" keep it. Example: "a\nb" with prefix "\t" gives "a", then
			// "\t|b".
			if (!line.trim().startsWith("|") && !isFirstLine) { //$NON-NLS-1$
				newLines.add(prefixLine + "|" + line); //$NON-NLS-1$
			} else {
				newLines.add(line);
			}
			isFirstLine = false;
		}

		String newContent = newLines.stream().collect(Collectors.joining(System.lineSeparator()));
		// Quotes are doubled last, after prefixing, so every quote in the final text, prefix
		// included, is escaped.
		return newContent.replaceAll(QUOTE, QUOTE + QUOTE);
	}

	/**
	 * Formats content to string literal notation. Replace inner quotes. Add "|" in
	 * next string lines, if you need. Add quotes.
	 */
	public static String formatAndQuoteForStringLiteral(String content, String prefixLine) {
		// Example: content say "hi" gives "say ""hi""" with the outer quotes added here.
		return QUOTE + formatForStringLiteral(content, prefixLine) + QUOTE;
	}

	/**
	 * Formats content to string literal notation. Replace inner quotes. Add "|" in
	 * next string lines, if you need. Add quotes.
	 */
	public static List<String> formatAndQuoteForStringLiteral(List<String> lines, String prefixLine) {
		List<String> newLines = Lists.newArrayListWithCapacity(lines.size());
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			line = line.replaceAll(QUOTE, QUOTE + QUOTE);
			if (i == 0) {
				line = QUOTE + line;
			}

			if (i > 0 && !line.trim().startsWith("|")) { //$NON-NLS-1$
				line = prefixLine + "|" + line; //$NON-NLS-1$
			}

			if (i == lines.size() - 1) {
				line += QUOTE;
			}

			newLines.add(line);
		}
		return newLines;
	}

	/**
	 * Formats the language code to text entries of the map to NStr() function
	 * parameter notation. Replaces inner quotes. Adds "|" in next string lines,
	 * indented by the given indentations. Entries are joined by `;`. Adds quotes.
	 */
	public static String formatNStrStringLiteral(Map<String, String> map, String[] indentation) {
		StringBuilder result = new StringBuilder();

		int indentationIndex = 0;
		int maximalIndentationIndex = indentation.length - 1;
		String currentIndentation = ""; //$NON-NLS-1$
		// Default for later lines when the array is empty or is just one empty string.
		String restLinesIndentation = "\t\t"; //$NON-NLS-1$

		result.append('"');

		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		boolean isSecondLine = false;
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// The entry's quotes are doubled after formatNStrEntry has escaped its single quotes.
			String message = formatNStrEntry(entry.getKey(), entry.getValue()).replace(QUOTE, QUOTE + QUOTE);
			// A limit of -1 keeps trailing empty strings, so a value ending in "\n" still produces
			// an empty last continuation line.
			String[] messageLines = message.split(STRING_LINE_SEPARATOR, -1);

			for (String messageLine : messageLines) {

				if (indentationIndex <= maximalIndentationIndex) {
					currentIndentation = indentation[indentationIndex];
					if (indentationIndex == maximalIndentationIndex) {
						// The last configured indentation decides the indentation of every later
						// line.
						if (indentationIndex == 0 && "".equals(currentIndentation)) {
							restLinesIndentation = "\t\t";
						} else {
							// Only the part after the last system separator counts, so an
							// indentation that itself starts a new line contributes just its
							// trailing tabs.
							int lastSeparatorIndex = currentIndentation.lastIndexOf(SYSTEM_LINE_SEPARATOR);
							if (lastSeparatorIndex < 0) {
								restLinesIndentation = currentIndentation;
							} else {
								restLinesIndentation = currentIndentation
										.substring(lastSeparatorIndex + SYSTEM_LINE_SEPARATOR.length());
							}
						}
					}
					indentationIndex++;
				} else {
					currentIndentation = restLinesIndentation;
				}

				// The line break, indentation and "|" go before every line except the very first
				// of the whole result, including the first line of each later entry.
				if (isSecondLine) {
					result.append(SYSTEM_LINE_SEPARATOR);
					result.append(currentIndentation);
					result.append("|"); //$NON-NLS-1$
				}
				result.append(messageLine);
				isSecondLine = true;
			}

			// Entries are separated by ";" with no trailing separator. Their order follows the
			// map's iteration order.
			if (iterator.hasNext()) {
				result.append(";"); //$NON-NLS-1$
			}
		}

		result.append('"');
		return result.toString();
	}

	/**
	 * Removes carriage returns and doubles single quotes in the value. Example: ("en", "It's")
	 * gives en = 'It''s'.
	 */
	public static String formatNStrEntry(String languageCode, String value) {
		return MessageFormat.format(SINGLE_ENTRY_NSTR_TEMPLATE, languageCode,
				value.replace("\r", "").replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * For a multi-line literal the last child node, its last line, is measured; otherwise the
	 * whole literal node is. An empty result falls back to two tabs.
	 */
	public static String getLastLineIdentation(StringLiteral literal, int lengthDiff) {
		INode node;
		if (literal.getLines().size() > 1) {
			node = NodeModelUtils.getNode(literal).getLastChild();
		} else {
			node = NodeModelUtils.getNode(literal);
		}
		String identation = getNodeIdentation(node, lengthDiff);
		return StringUtils.isNullOrEmpty(identation) ? "\t\t" : identation; //$NON-NLS-1$
	}

	/**
	 * Returns node identation.
	 *
	 * @param node current node
	 * @return the string with identation.
	 */
	public static String getNodeIdentation(INode node, int lengthDiff) {
		String text;
		// node is on the first line
		if (node.getStartLine() == 1 && node.getEndLine() == 1) {
			// On the first line of the document, everything before the node is its indentation.
			text = node.getRootNode().getText().substring(0, node.getOffset());
		} else {
			// previous identation
			int startLine = node.getStartLine();
			// Matches "\r" or "\n"; for "\r\n" the last match ends after "\n".
			Pattern p = Pattern.compile("(\\n|\\r)"); // newline //$NON-NLS-1$
			int offset = node.getOffset();
			// Walks back through earlier siblings and up through parents, skipping nodes that
			// start or end after the node's line. The first one whose text holds a line break
			// gives the line start, just after its last break. The walk gives up (-1) when it runs
			// out of nodes or reaches a node lying wholly above the line.
			INode current = node.hasPreviousSibling() ? node : node.getParent();
			while (true) {
				if (current == null) {
					offset = -1;
					break;
				}
				if (current.getEndLine() < startLine || (!current.hasPreviousSibling() && current.getParent() == null)) {
					offset = -1;
					break;
				} else {
					if (current.hasPreviousSibling()) {
						current = current.getPreviousSibling();
					} else {
						current = current.getParent();
					}
				}
				if (current.getStartLine() > startLine || current.getEndLine() > startLine) {
					continue;
				}
				Matcher m = p.matcher(current.getText());
				if (!m.find()) {
					continue;
				}
				int end = m.end(1);
				while (m.find()) {
					end = m.end(1);
				}
				// The match position is relative to the node's text, so it is added to the node's
				// total offset to get an absolute offset.
				offset = current.getTotalOffset() + end;
				break;
			}
			// Uses no text when no line start was found or the offsets are out of order; the
			// result is then only lengthDiff / 4 rounded.
			if (offset >= 0 && node.getOffset() > offset && node.getRootNode().getText().length() > node.getOffset()) {
				text = node.getRootNode().getText().substring(offset, node.getOffset());
			} else {
				text = ""; //$NON-NLS-1$
			}
		}
		int length = Math.round((lengthDiff + text.replace("\t", "----").length()) / 4f); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append("\t"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * True for an empty list. Otherwise each feature must be a ContainingSourceDerivedProperty
	 * with no containing source, or a DerivedProperty with no source; any other feature type makes
	 * the result false. eGet with resolve=false reads the reference without resolving proxies.
	 */
	public static boolean isEmptySource(List<FeatureEntry> features) {

		if (features.isEmpty()) {
			return true;
		}

		return features.stream()
				.allMatch(e -> {
					if (e.getFeature() instanceof ContainingSourceDerivedProperty) {
						if (e.getFeature().eGet(McorePackage.Literals.CONTAINING_SOURCE_DERIVED_PROPERTY__CONTAINING_SOURCE, false) == null) {
							return true;
						}

						return false;
					}
					if (e.getFeature() instanceof DerivedProperty) {
						if (e.getFeature().eGet(McorePackage.Literals.DERIVED_PROPERTY__SOURCE, false) == null) {
							return true;
						}

						return false;
					}

					return false;
				});
	}

	/**
	 * True only for a hidden leaf that BslCommentUtils treats as a comment.
	 */
	public static boolean isInlineDocCommentNode(ILeafNode node) {
		if (node.isHidden() && BslCommentUtils.isCommentNode(node)) {
			return true;
		}
		return false;
	}

	/**
	 * For a trailing comment, scans the enclosing block's leaves that end on the comment's line.
	 * The first leaf whose semantic element matches a case below decides the result, and most
	 * cases stop the scan when they fail. Returns null when the node is not a hidden comment, when
	 * no block node exists, or when no case yields a variable.
	 */
	public static Variable getCommentNodeVariable(ILeafNode node) {
		if (node.isHidden() && BslCommentUtils.isCommentNode(node)) {

			int currentLine = node.getStartLine();
			EObject semantic = NodeModelUtils.findActualSemanticObjectFor(node);
			Block block = EcoreUtil2.getContainerOfType(semantic, Block.class);
			INode parent = NodeModelUtils.findActualNodeFor(block);
			// Scan leaf nodes of the enclosing block on the comment line

			if (parent != null) {
				for (ILeafNode child : parent.getLeafNodes()) {
					// Leaves ending on other lines are skipped, so only tokens on the comment's
					// own line are considered.
					if (child.getEndLine() != currentLine) {
						continue;
					}

					// Must be on this line
					if (child.getEndLine() > currentLine) {
						break;
					}

					EObject obj = child.getSemanticElement();

					// x = 1; // Comment
					if (obj instanceof Variable) {
						// A Variable counts only if its own node starts on the comment line.
						if (NodeModelUtils.findActualNodeFor(obj).getStartLine() == currentLine) {
							return (Variable) obj;
						}
						break;
					}

					// var x; // Comment
					if (obj instanceof DeclareStatement) {
						DeclareStatement declare = (DeclareStatement) obj;

						// Only a declaration of exactly one variable is matched; with several
						// variables the comment has no single owner and null is returned.
						if (declare.getVariables().size() == 1) {
							ICompositeNode vr = NodeModelUtils.findActualNodeFor(declare.getVariables().get(0));
							if (vr.getStartLine() == node.getStartLine()) {
								return declare.getVariables().get(0);
							}
						}

						break;
					}

					// for each r in x do // Comment
					if (obj instanceof ForEachStatement) {
						ForEachStatement forEachStatement = (ForEachStatement) obj;
						if (forEachStatement.getVariableAccess() != null) {
							// The loop variable is the owner of a comment on the loop header.
							return forEachStatement.getVariableAccess().getImplicitVariable();
						}
						break;
					}

					// for i = 1 to n do // Comment
					if (obj instanceof ForToStatement) {
						ForToStatement forToStatement = (ForToStatement) obj;
						if (forToStatement.getVariableAccess() != null) {
							return forToStatement.getVariableAccess().getImplicitVariable();
						}
						break;
					}

					// if x = 1 then // Comment
					if (obj instanceof IfStatement) {
						// A comment on an if header never documents a variable.
						break;
					}

					// For an assignment, the first Variable among the left side's feature entries
					// is returned. A statement whose left side is not a static feature access does
					// not end the scan; later leaves on the line are still checked.
					if (obj instanceof SimpleStatement) {
						SimpleStatement simpleStatement = (SimpleStatement) obj;
						if (simpleStatement.getLeft() instanceof StaticFeatureAccess) {
							StaticFeatureAccess left = (StaticFeatureAccess) simpleStatement.getLeft();

							for (FeatureEntry entry : left.getFeatureEntries()) {
								EObject variable = entry.getFeature();
								if (variable instanceof Variable) {
									return (Variable) variable;
								}
							}
							break;
						}
						continue;
					}

					if (obj instanceof StaticFeatureAccess) {
						StaticFeatureAccess sfa = (StaticFeatureAccess) obj;
						// An access that introduces an implicit variable owns the comment only if
						// the access starts on the comment line.
						if (sfa.getImplicitVariable() != null) {
							ICompositeNode vr = NodeModelUtils.findActualNodeFor(sfa);
							if (vr.getStartLine() == node.getStartLine()) {
								return sfa.getImplicitVariable();
							}

							break;
						} else {
							for (FeatureEntry entry : sfa.getFeatureEntries()) {
								EObject variable = entry.getFeature();
								if (variable instanceof Variable) {
									if (NodeModelUtils.findActualNodeFor(obj).getStartLine() == currentLine) {
										return (Variable) variable;
									}

									break;
								}
							}
						}
						break;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds the text from the description's text parts and tag contents in order, separated by
	 * "\n", with leading slashes removed. Example: parts "// Name" and "Tag" give "Name\nTag".
	 */
	public static String getFeatrueKeyPreffix(BslDocumentationComment model) {

		List<IDescriptionPart> parts = model.getDescription().getParts();

		StringBuilder sb = new StringBuilder();

		for (IDescriptionPart part : parts) {
			if (part instanceof TextPart) {
				addPartToFeatureKeyPreffix(sb, ((TextPart) part).getText());
			} else if (part instanceof TagPart) {
				addPartToFeatureKeyPreffix(sb, ((TagPart) part).getContent());
			}
		}

		return sb.toString();
	}

	/**
	 * Only a hidden leaf is accepted; anything else gives an empty list. The result holds the
	 * adjacent preceding comments, then the node, then the adjacent following comments, in
	 * document order.
	 */
	public static List<INode> getUpAndDownCommentNodes(INode node) {

		LinkedList<INode> result = new LinkedList<>();

		if (!(node instanceof ILeafNode) || !((ILeafNode) node).isHidden()) {
			return result;
		}

		result.add(node);

		collectPrecedingCommentNodes(result, node);

		collectFollowingCommentNodes(result, node);

		return result;
	}

	/**
	 * One trimmed text per node, in the given order.
	 */
	public static List<String> getCommentLines(List<INode> nodes) {
		return nodes.stream().map(n -> n.getText().trim()).collect(Collectors.toList());
	}

	/**
	 * The last node of the list decides the owner; an empty list gives null. If that node lies
	 * after the start of its semantic object's node, it is inside that object, so the enclosing
	 * Method, or else the object itself, is returned.
	 */
	public static EObject getOwnerNode(List<INode> lines) {
		if (lines.isEmpty()) {
			return null;
		}
		INode node = lines.get(lines.size() - 1);
		EObject object = NodeModelUtils.findActualSemanticObjectFor(node);
		ICompositeNode compositeNode = NodeModelUtils.findActualNodeFor(object);

		if (node.getOffset() > compositeNode.getOffset()) {
			Method method = EcoreUtil2.getContainerOfType(object, Method.class);
			return (method != null) ? method : object;
		}

		if (BslUtils.isContainerPreprocessor(object)) {
			EObject preprocessor = BslUtils.getPreprocessor(object);

			// The cast holds because getPreprocessor returns a RegionPreprocessor. The node of
			// getItemAfter() marks the boundary the comment is compared with.
			INode nodeItem = NodeModelUtils.findActualNodeFor(((Preprocessor) preprocessor).getItemAfter());
			int until = 0;
			if (nodeItem != null) {
				until = nodeItem.getTotalOffset();
			} else {
				// Without an item-after node the boundary is the comment's own end, so the loop
				// below is skipped and the region itself is returned.
				until = node.getTotalEndOffset();
			}

			// Moves outward one container at a time and recomputes the boundary from the nearest
			// enclosing region's getItemAfter node. It returns the container once the comment lies
			// at or before that boundary, and the Module when no region encloses it. It stops on
			// the current object when a region has no item-after node.
			while (node.getOffset() > until) {
				RegionPreprocessor region = EcoreUtil2.getContainerOfType(preprocessor, RegionPreprocessor.class);
					if (region == null) {
						return EcoreUtil2.getContainerOfType(preprocessor, Module.class);
					}

					nodeItem = NodeModelUtils.findActualNodeFor(region.getItemAfter());
					if (nodeItem == null) {
						break;
					}
					until = nodeItem.getTotalOffset();

					if (node.getOffset() <= until) {
						return preprocessor.eContainer();
					}
					preprocessor = preprocessor.eContainer();
			}

			return preprocessor;
		} else {
			// The search starts at the container, so a Method object is never returned as its own
			// owner.
			Method method = EcoreUtil2.getContainerOfType(object.eContainer(), Method.class);
			if (method != null) {
				return method;
			}

			RegionPreprocessor region = EcoreUtil2.getContainerOfType(object.eContainer(), RegionPreprocessor.class);
			if (region != null) {
				return region;
			}

			return EcoreUtil2.getContainerOfType(object.eContainer(), Module.class);
		}
	}

	/**
	 * Resolves the object after the last comment node by walking its following siblings with
	 * getOwnerNext; an empty list gives null.
	 */
	public static EObject getOwnerDocNode(List<INode> lines) {
		if (lines.isEmpty()) {
			return null;
		}

		INode node = lines.get(lines.size() - 1);
		return getOwnerNext(node, node.getNextSibling());
	}

	/**
	 * Takes the rest of the object's line within the block text, from the object's end up to and
	 * including the newline. It returns "//Returns:" followed by the trimmed comment from its "//"
	 * onward. Example: x = F(); // count gives ["//Returns:", "// count"]. A line without "//"
	 * gives an empty list.
	 */
	public static List<String> getInlineCommentAfterObject(EObject expressionBeforeComment, INode blockNode, boolean oldFormatComment) {
		ICompositeNode node = NodeModelUtils.findActualNodeFor(expressionBeforeComment);

		// Offsets are made relative to the block's text, since getText starts at the block's total
		// offset.
		int offset = node.getTotalEndOffset() - blockNode.getTotalOffset();
		String blockNodeText = blockNode.getText();

		int newLineIndex = blockNodeText.indexOf('\n', offset);
		// A root node's text starts at offset 0, so when the last line has no newline, its final
		// index is used as the line end.
		if (newLineIndex == -1 && blockNode instanceof RootNode) {
			newLineIndex = blockNode.getTotalEndOffset() - 1;
		}
		if (newLineIndex == -1) {
			return Collections.emptyList();
		}
		String endLineText = blockNodeText.substring(offset, newLineIndex + 1);

		int commentIndex = endLineText.indexOf(COMMENT_START_TAG_BSL);
		if (commentIndex == -1) {
			return Collections.emptyList();
		}
		endLineText = endLineText.substring(commentIndex).trim();
		return Lists.newArrayList(new String[] { "//Returns:", endLineText }); //$NON-NLS-1$
	}

	/**
	 * Like getInlineCommentAfterObject, but also appends the comment lines that follow the first
	 * trailing comment. Every line is trimmed, and the list starts with "//Returns:". No trailing
	 * comment on the object's line gives an empty list.
	 */
	public static List<String> collectMultilineCommentAfterObject(EObject expressionBeforeComment, INode blockNode) {
		ICompositeNode node = NodeModelUtils.findActualNodeFor(expressionBeforeComment);

		int offset = node.getTotalEndOffset() - blockNode.getTotalOffset();
		String blockNodeText = blockNode.getText();
		int newLineIndex = blockNodeText.indexOf('\n', offset);
		if (newLineIndex == -1 && blockNode instanceof RootNode) {
			newLineIndex = blockNode.getTotalEndOffset() - 1;
		}

		// Also guards the root-node fallback index against running past the text.
		if (newLineIndex == -1 || blockNodeText.length() < newLineIndex + 1) {
			return Collections.emptyList();
		}
		String remainingText = blockNodeText.substring(offset, newLineIndex + 1);

		int commentIndex = remainingText.indexOf(COMMENT_START_TAG_BSL);
		if (commentIndex == -1) {
			return Collections.emptyList();
		}
		String firstLine = remainingText.substring(commentIndex).trim();

		List<String> lines = Lists.newArrayList(firstLine.split(STRING_LINE_SEPARATOR));

		LinkedList<INode> comments = new LinkedList<>();

		// The first comment leaf after the object is not added again, because its text is already
		// in firstLine; only the comments after it are collected.
		INode commentNode = BslUtils.findCommentNodeAfterObject(node);
		if (commentNode != null) {
			collectFollowingCommentNodes(comments, commentNode);
		}

		if (!comments.isEmpty()) {
			lines.addAll(comments.stream().map(INode::getText).collect(Collectors.toList()));
		}

		List<String> commentContent = lines.stream().map(String::trim).collect(Collectors.toList());

		List<String> result = new ArrayList<>();
		result.add("//Returns:"); //$NON-NLS-1$
		result.addAll(commentContent);

		return result;
	}

	/**
	 * Text not starting with "//" is returned as is. Otherwise the whole run of slashes and spaces
	 * after the start is removed, because every character checked so far has advanced start.
	 * Example: "/// note" gives "note". Tabs are kept.
	 */
	public static String getTextWithoutSplashes(String text) {

		if (!text.startsWith(BslUtils.COMMENT_START_TAG_BSL)) {
			return text;
		}

		int start = BslUtils.COMMENT_START_TAG_BSL.length();

		for (int i = start; i < text.length(); i++) {
			if (text.charAt(i) == '/') {
				start++;
			} else if (start == i && text.charAt(i) == ' ') {
				start++;
			} else {
				break;
			}
		}

		text = text.substring(start);
		return text;
	}

	/**
	 * True if the literal is annotated as NStr. Otherwise it checks the NStr type's computers,
	 * first narrowed to those that work with the literal's annotations when there are any. A
	 * supporting context computer must validate the literal for all environments, or a content
	 * computer must validate it with an empty list. Missing NStr type or computers gives false.
	 */
	public static boolean isNStr(StringLiteral stringLiteral, IStringLiteralTypeComputer typeComputer) {

		Collection<LiteralType> types = typeComputer.getAnnotatedTypes(stringLiteral);

		if (typeComputer.containsAnyType(types, new String[] { "NStr" })) { //$NON-NLS-1$
			return true;
		}

		LiteralType nstrType = typeComputer.getType("NStr"); //$NON-NLS-1$

		if (nstrType == null) {
			return false;
		}

		Collection<TypeComputer> computers = typeComputer.getComputers().get(nstrType);
		if (computers == null) {
			return false;
		}

		if (!types.isEmpty()) {
			// Stream.toList returns an unmodifiable list.
			computers = computers.stream()
					.filter(c -> c.computeWithAnnotations(types)).toList();
		}

		List<String> content = stringLiteral.lines(false);

		Environments envs = Environments.ALL;

		for (TypeComputer computer : computers) {
			if (!computer.isSupport(stringLiteral, content)) {
				continue;
			}

			if (computer instanceof ContextTypeComputer
					&& ((ContextTypeComputer) computer).computeIsValidForSupportedType(stringLiteral, content, envs)) {
				return true;
			}

			if (computer instanceof ContentTypeComputer
					&& ((ContentTypeComputer) computer).computeIsValidForSupportedType(stringLiteral, content, Collections.emptyList())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks forward over sibling hidden leaves and appends those that are comments starting with
	 * "//". It stops at the first non-hidden sibling, or at a hidden non-comment sibling
	 * containing "\n". The starting node itself is not added.
	 */
	private static void collectFollowingCommentNodes(LinkedList<INode> result, INode next) {
		do {

			if (!next.hasNextSibling()) {
				break;
			}

			next = next.getNextSibling();

			if (!(next instanceof ILeafNode && ((ILeafNode) next).isHidden())) {
				break;
			}

			if (BslCommentUtils.isCommentNode((ILeafNode) next)) {
				if (next.getText().startsWith(BslUtils.COMMENT_START_TAG_BSL)) {
					result.addLast(next);
				}
			} else {
				if (next.getText().indexOf('\n') != -1) {
					break;
				}
			}
		} while (true);
	}

	/**
	 * Mirror of collectFollowingCommentNodes. addFirst keeps the gathered comments in document
	 * order while walking backwards.
	 */
	private static void collectPrecedingCommentNodes(LinkedList<INode> result, INode prev) {
		do {

			if (!prev.hasPreviousSibling()) {
				break;
			}

			prev = prev.getPreviousSibling();

			if (!(prev instanceof ILeafNode && ((ILeafNode) prev).isHidden())) {
				break;
			}

			if (BslCommentUtils.isCommentNode((ILeafNode) prev)) {
				if (prev.getText().startsWith(BslUtils.COMMENT_START_TAG_BSL)) {
					result.addFirst(prev);
				}
			} else {
				if (prev.getText().indexOf('\n') != -1) {
					break;
				}
			}
		} while (true);
	}

	/**
	 * Scans every leaf of the root in order, skipping those that start before the node's end.
	 * Visible tokens are skipped, not treated as a stop. The first hidden comment starting with
	 * "//" is returned, and a hidden non-comment leaf containing "\n" ends the search with null.
	 */
	private static INode findCommentNodeAfterObject(INode node) {

		ICompositeNode root = node.getRootNode();

		for (Iterator<ILeafNode> it = root.getLeafNodes().iterator(); it.hasNext();) {
			ILeafNode next = it.next();

			if (node.getEndOffset() > next.getOffset()) {
				continue;
			}

			if (!next.isHidden()) {
				continue;
			}

			if (BslCommentUtils.isCommentNode(next)) {
				if (next.getText().startsWith(BslUtils.COMMENT_START_TAG_BSL)) {
					return next;
				}
			} else {
				if (next.getText().indexOf('\n') != -1) {
					break;
				}
			}
		}
		return null;
	}

	private static EObject getOwnerNext(INode node, INode next) {
		if (node == null || next == null) {
			return null;
		}

		if (next.getStartLine() - node.getStartLine() > 1) {
			return null;
		}

		if ((next instanceof ILeafNode && !((ILeafNode) next).isHidden()) || next instanceof CompositeNodeWithSemanticElement) {
			EObject object = NodeModelUtils.findActualSemanticObjectFor(next);
			Method method = EcoreUtil2.getContainerOfType(object, Method.class);
			if (method != null) {
				return null;
			}

			ICompositeNode compositeNode = NodeModelUtils.findActualNodeFor(object);

			// The object must start at or after the comment. A Variable or StaticFeatureAccess
			// qualifies only inside a module-level DeclareStatement, while a RegionPreprocessor
			// always does. Any other object passes on to the next sibling.
			if (node.getOffset() <= compositeNode.getOffset()) {
				if (object instanceof Variable || object instanceof RegionPreprocessor || object instanceof StaticFeatureAccess) {
					if ((object instanceof Variable || object instanceof StaticFeatureAccess)
							&& !(object.eContainer() instanceof DeclareStatement
									&& object.eContainer().eContainer() instanceof Module)) {
						return null;
					}
					if (object instanceof StaticFeatureAccess) {
						return ((StaticFeatureAccess) object).getImplicitVariable();
					}
					return object;
				}
			}
		}
		return getOwnerNext(node, next.getNextSibling());
	}

	private static boolean isContainerPreprocessor(EObject object) {
		return (object.eContainer() instanceof PreprocessorItemModule
				|| object.eContainer() instanceof PreprocessorItemMethodStatement || (object instanceof Pragma))
				&& (object.eContainer().eContainer() instanceof RegionPreprocessor
						|| object.eContainer().eContainer().eContainer() instanceof RegionPreprocessor);
	}

	private static RegionPreprocessor getPreprocessor(EObject object) {
		if (object instanceof Pragma) {
			return (RegionPreprocessor) object.eContainer().eContainer().eContainer();
		} else {
			return (RegionPreprocessor) object.eContainer().eContainer();
		}
	}

	/**
	 * Every part but the first is preceded by "\n". A part starting with "//" has its slashes and
	 * spaces removed, and if nothing remains, only the separator is added.
	 */
	private static void addPartToFeatureKeyPreffix(StringBuilder sb, String text) {

		if (sb.length() > 0) {
			sb.append("\n");
		}

		if (text.startsWith(BslUtils.COMMENT_START_TAG_BSL)) {
			text = getTextWithoutSplashes(text);
			if (!text.isEmpty()) {
				sb.append(text);
			}

		} else {
			sb.append(text);
		}
	}	
}
