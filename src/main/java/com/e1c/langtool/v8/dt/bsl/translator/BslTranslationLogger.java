/*
 * Builds a plain-text diagnostic log of how BSL source tokens and documentation-comment fragments
 * are translated in one module, and writes it to disk. Logging is controlled by three system
 * properties: an output directory, a regular expression, and a list of source=translation pairs.
 * The constructor reads them once and sets logPath to null when logging is off. After create
 * supplies the module file and translation provider, log and logDocComment filter each token and
 * append a record to a shared buffer. A record holds a header with date, position and source line,
 * then resolved semantic details, then the translation. flush writes the whole buffer to a .log
 * file that mirrors the module's project-relative path under the log directory.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.Block;
import com._1c.g5.v8.dt.bsl.model.BslDerivedPropertySource;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.SourceObjectLinkProvider;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.typesytem.IExpressionTypeState;
import com._1c.g5.v8.dt.bsl.model.typesytem.TypeSystemMode;
import com._1c.g5.v8.dt.bsl.model.typesytem.VariableTreeTypeState;
import com._1c.g5.v8.dt.bsl.model.typesytem.VariableTypeState;
import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Holds per-module state (module file, provider, buffer), so one instance collects the records of
 * a single module until flush.
 */
public class BslTranslationLogger
{
	/**
	 * Replaces the module's own extension in flush, so a module at CommonModules/X/Module.bsl is
	 * logged to CommonModules/X/Module.log under the log directory.
	 */
	private static final String FILE_EXT = "log"; //$NON-NLS-1$
	/**
	 * Root directory for log files; a blank value disables logging.
	 */
	private static final String PROPERTY_LOG_PATH = "langtool.v8.dt.bsl.translator.logpath"; //$NON-NLS-1$
	/**
	 * Regular expression tested with String.matches, so it must match the whole checked text
	 * rather than a part of it.
	 */
	private static final String PROPERTY_LOG_PATTERN = "langtool.v8.dt.bsl.translator.logpattern"; //$NON-NLS-1$
	/**
	 * Semicolon-separated source=translation pairs, parsed into logTransList by loadTransList.
	 */
	private static final String PROPERTY_LOG_TRANS_LIST = "langtool.v8.dt.bsl.translator.logtranslist"; //$NON-NLS-1$
	private static final String SPACER = " "; //$NON-NLS-1$
	private final DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	/**
	 * Null when logging is disabled; log, logDocComment and flush all return early on null.
	 */
	private final Path logPath;
	private final String logPattern;

	/**
	 * The Guice injector supplies the constructor dependencies. The module file and translation
	 * provider are set afterwards because flush and the dictionary lookups read them.
	 */
	public static BslTranslationLogger create(IFile moduleFile, IProjectTranslationProvider translationProvider)
	{
		BslTranslationLogger logger = BslPlugin.getDefault().getInjector().getInstance(BslTranslationLogger.class);
		logger.moduleFile = moduleFile;
		logger.translationProvider = translationProvider;
		return logger;
	}

	/**
	 * Rereads the properties on each call and checks the raw list text, without parsing it, so
	 * callers can decide before creating a logger.
	 */
	public static boolean needLogging()
	{
		String path = System.getProperty(PROPERTY_LOG_PATH, ""); //$NON-NLS-1$
		String pattern = System.getProperty(PROPERTY_LOG_PATTERN, ""); //$NON-NLS-1$
		String translist = System.getProperty(PROPERTY_LOG_TRANS_LIST, ""); //$NON-NLS-1$
		if (path.isBlank() || (pattern.isBlank() && translist.isBlank()))
			return false;
		return true;
	}

	/**
	 * Maps a source word to the translations that should be logged, with keys and set members both
	 * compared case-insensitively. An empty set means that any translation of that word is logged.
	 */
	private final Map<String, Set<String>> logTransList = new ConcurrentSkipListMap<String, Set<String>>(
		String.CASE_INSENSITIVE_ORDER);

	private IFile moduleFile;
	private IProjectTranslationProvider translationProvider;
	private final IQualifiedNameConverter qualifiedNameConverter;
	/**
	 * Accumulates every record across log and logDocComment calls until flush writes it.
	 */
	private final StringBuffer sb = new StringBuffer();
	private final IScopeProvider scopeProvider;
	private final IStringLiteralTypeComputer stringLiteralTypeComputer;
	private final ITranslationFeatureKeyProvider translationKeyProvider;
	private final TypesComputer typesComputer;
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Inject
	public BslTranslationLogger(DynamicFeatureAccessComputer dynamicFeatureAccessComputer, //
		TypesComputer typesComputer, IScopeProvider scopeProvider, //
		IStringLiteralTypeComputer stringLiteralTypeComputer, IQualifiedNameConverter qualifiedNameConverter, //
		ITranslationFeatureKeyProvider translationKeyProvider)
	{
		this.stringLiteralTypeComputer = stringLiteralTypeComputer;
		this.qualifiedNameConverter = qualifiedNameConverter;
		this.translationKeyProvider = translationKeyProvider;
		this.dynamicFeatureAccessComputer = dynamicFeatureAccessComputer;
		this.typesComputer = typesComputer;
		this.scopeProvider = scopeProvider;

		String pathText = System.getProperty(PROPERTY_LOG_PATH, ""); //$NON-NLS-1$
		logPattern = System.getProperty(PROPERTY_LOG_PATTERN, ""); //$NON-NLS-1$
		String translist = System.getProperty(PROPERTY_LOG_TRANS_LIST, ""); //$NON-NLS-1$

		// Must run before the check below, which tests the parsed map rather than the raw property
		// text.
		loadTransList(translist);

		// Logging is on only when a path is given and there is either a pattern or at least one
		// parsed list entry.
		if (pathText.isBlank() || (logPattern.isBlank() && logTransList.isEmpty()))
		{
			logPath = null;
		}
		else
		{
			logPath = Path.of(pathText);
		}
	}

	/**
	 * Example: "Foo=Bar;foo=Qux;Baz=;X" yields Foo -> {Bar, Qux}, because the case-insensitive
	 * keys merge, plus Baz -> {} and X -> {}. In "a=b=c" only b is kept.
	 */
	private void loadTransList(String translist)
	{
		if (translist == null || translist.isBlank())
			return;

		String[] pairs = translist.split(";"); //$NON-NLS-1$

		for (int i = 0; i < pairs.length; i++)
		{
			String pair = pairs[i];
			if (StringUtils.isNotEmpty(pair))
			{
				String[] translate = pair.split("="); //$NON-NLS-1$
				// A pair consisting only of "=" splits into an empty array, because String.split
				// drops trailing empty strings, so it is skipped here.
				if (translate.length <= 0)
					continue;
				// A pair such as "=x" splits into ["", "x"] and is skipped because its key is
				// empty.
				if (StringUtils.isNotEmpty(translate[0]))
				{
					Set<String> translations = logTransList.computeIfAbsent(translate[0],
						k -> new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));
					// "Baz=" splits into just ["Baz"], so the key is registered with an empty set,
					// which makes it match any translation.
					if (translate.length > 1 && !StringUtils.isBlank(translate[1]))
					{
						translations.add(translate[1]);
					}
				}
			}
		}
	}

	/**
	 * Writes the Date, Line No and Line entries for a documentation-comment fragment, given an
	 * absolute offset and a length instead of a leaf node.
	 */
	private void appedDocCommentHeader(int offset, int lenth, INode context)
	{
		sb.append("Date:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append(dateFormatter.format(new Date()));
		sb.append(System.lineSeparator());

		sb.append("Line No:"); //$NON-NLS-1$
		sb.append(SPACER);

		// An offset of zero or less, or a root without a valid offset, prints a line number of -1
		// and omits the Line entry. A fragment at the very start of a module is therefore reported
		// as -1.
		if (offset <= 0 || context.getRootNode() == null || context.getRootNode().getOffset() < 0)
		{
			sb.append("-1"); //$NON-NLS-1$
			sb.append(System.lineSeparator());
			return;
		}

		LineAndColumn line = NodeModelUtils.getLineAndColumn(context, offset);
		sb.append(line.getLine());
		sb.append(", "); //$NON-NLS-1$
		sb.append(line.getColumn());
		sb.append("-"); //$NON-NLS-1$
		// The end column is the start column plus the length. For example, column 9 with length 5
		// prints "9-14".
		sb.append(line.getColumn() + lenth);
		sb.append(System.lineSeparator());

		sb.append("Line:"); //$NON-NLS-1$
		sb.append(SPACER);

		// Subtracting the column from the offset steps back to about the start of the line,
		// clamped at 0. The substring then runs to the end of the fragment, and stripLeading
		// removes indentation and any leading line break. Example: offset 120, column 9, length 5
		// takes the text from 111 to 125.
		int start = offset - line.getColumn();
		if (start < 0)
			start = 0;

		String text = context.getRootNode().getText().substring(start, offset + lenth);

		sb.append(text.stripLeading());

		sb.append(System.lineSeparator());
	}

	/**
	 * Prints the runtime class of the doc-comment object, or a placeholder for null, and then adds
	 * type details where the object supports them.
	 */
	private void appedDocCommentSemantic(Object object, INode contex)
	{
		sb.append("Type:"); //$NON-NLS-1$
		sb.append(SPACER);
		if (object != null)
		{
			sb.append(object.getClass().getName());
		}
		else
		{
			sb.append("DocComment <no type object>");
		}

		sb.append(System.lineSeparator());

		appedDocCommentSemanticType(object, contex);
	}

	private void appedDocCommentSemanticType(
		@SuppressWarnings(
			"restriction") com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition field,
		INode contex)
	{

	}

	/**
	 * Casting to the concrete class makes Java pick the matching overload. Objects of any other
	 * class add nothing after the Type line.
	 */
	private void appedDocCommentSemanticType(Object object, INode contex)
	{
		if (object instanceof com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition)
		{
			appedDocCommentSemanticType(
				(com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition)object, contex);
		}
		else if (object instanceof com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition)
		{
			appedDocCommentSemanticType((com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition)object,
				contex);
		}
	}

	/**
	 * Resolves the declared type name in the type-description scope of the semantic object that
	 * owns the comment node, and prints the platform type name or <type not found>.
	 */
	@SuppressWarnings(
		"restriction")
	private void appedDocCommentSemanticType(com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition typeDef,
		INode contex)
	{
		sb.append("Type definition name:"); //$NON-NLS-1$
		sb.append(SPACER);

		EObject method = NodeModelUtils.findActualSemanticObjectFor(contex);

		// Trimmed so that spaces around the name in the comment do not prevent the scope lookup
		// from matching.
		String typeName = typeDef.getTypeName().trim();

		IScope scope = scopeProvider.getScope(method, McorePackage.Literals.TYPE_DESCRIPTION__TYPES);

		QualifiedName fqn = qualifiedNameConverter.toQualifiedName(typeName);

		IEObjectDescription obj = scope.getSingleElement(fqn);

		if (obj != null)
		{
			TypeItem type = (TypeItem)obj.getEObjectOrProxy();

			String newTypeName = McoreUtil.getTypeName(type);

			sb.append(newTypeName);
		}
		else
		{
			sb.append("<type not found>"); //$NON-NLS-1$
		}

		sb.append(System.lineSeparator());
	}

	/**
	 * Same header layout as for doc comments, but the position and span come from the leaf node.
	 * Its text ends at the node's end offset, and there is no -1 fallback.
	 */
	private void appedHeader(ILeafNode node)
	{
		sb.append("Date:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append(dateFormatter.format(new Date()));
		sb.append(System.lineSeparator());

		sb.append("Line No:"); //$NON-NLS-1$
		sb.append(SPACER);
		LineAndColumn line = NodeModelUtils.getLineAndColumn(node, node.getOffset());
		sb.append(line.getLine());
		sb.append(", "); //$NON-NLS-1$
		sb.append(line.getColumn());
		sb.append("-"); //$NON-NLS-1$
		sb.append(line.getColumn() + node.getLength());
		sb.append(System.lineSeparator());

		sb.append("Line:"); //$NON-NLS-1$
		sb.append(SPACER);

		int start = node.getOffset() - line.getColumn();
		if (start < 0)
			start = 0;

		String text = node.getRootNode().getText().substring(start, node.getEndOffset());

		sb.append(text.stripLeading());

		sb.append(System.lineSeparator());
	}

	/**
	 * Prints the types computed for the expression this access is made on, evaluated in the
	 * environments of the nearest enclosing Environmental.
	 */
	private void appedSemantic(DynamicFeatureAccess object)
	{
		sb.append("Parent types:"); //$NON-NLS-1$
		sb.append(SPACER);
		Expression parent = object.getSource();
		Environmental envs = EcoreUtil2.getContainerOfType(parent, Environmental.class);
		List<TypeItem> types = typesComputer.computeTypes(parent, envs.environments());
		if (types.isEmpty()) {
			sb.append("<no types>");
			// When no types are found and the source is a static access to a variable, this dumps
			// the variable's type-state data to help trace why typing failed.
			if (parent instanceof StaticFeatureAccess) {
				if (!((StaticFeatureAccess)parent).getFeatureEntries().isEmpty()
						&& ((StaticFeatureAccess)parent).getFeatureEntries().get(0).getFeature() instanceof Variable) {
					sb.append(System.lineSeparator());
					Variable variable = (Variable)((StaticFeatureAccess)parent).getFeatureEntries().get(0).getFeature();
					sb.append("Parent variable [");
					sb.append(variable.getName());
					sb.append("], ");
					ICompositeNode sfaNode = NodeModelUtils.findActualNodeFor(parent);
					Block sfaBlock = EcoreUtil2.getContainerOfType(parent, Block.class);
					ICompositeNode blockNode = NodeModelUtils.findActualNodeFor(sfaBlock);
					sb.append("SFA offset: ");
					// The node offset plus one is both the value printed and the offset passed to
					// getNearestByOffset below.
					int offset = sfaNode.getOffset() + 1;
					sb.append(offset);
					sb.append(", block totalOffset: ");
					sb.append(blockNode.getTotalOffset());
					sb.append(", block totalEndOffset: ");
					sb.append(blockNode.getTotalEndOffset());
					sb.append(", envs: ");
					sb.append(envs);
					sb.append(": ");
					sb.append(variableTypeToString(variable));
					if (variable.getTypeStateProvider() != null) {
						sb.append(System.lineSeparator());
						// Only NORMAL type-system mode is consulted here and in
						// variableTypeToString.
						List<VariableTypeState> statesNear = variable.getTypeStateProvider()
								.get(TypeSystemMode.NORMAL).getNearestByOffset(offset);
						sb.append("Selected var type state by offset: ");
						String stateString = statesNear.stream().map(this::variableTypeStateToString)
								.collect(Collectors.joining(" ### "));
						sb.append(stateString);
					}
					sb.append(System.lineSeparator());
					// Reports whether the module's resource is a BslResource and, if so, its
					// linked-batch flag; any other resource is printed as is.
					if (object.eResource() instanceof BslResource) {
						sb.append("Bsl Resource Linked batch: ");
						sb.append(((BslResource)object.eResource()).isLinkedBatch());
					}
					else {
						sb.append("Bsl module loaded into non-BslResource: ");
						sb.append(object.eResource());
					}
				}
			}
		}
		else {
			sb.append(String.join(", ", types.stream()//$NON-NLS-1$
				.map(McoreUtil::getTypeName)
				.collect(Collectors.toList())));
		}
		sb.append(System.lineSeparator());
	}

	/**
	 * The checks are independent ifs, so an object implementing several of these interfaces gets
	 * one section from each, in the order listed.
	 */
	private void appedSemantic(EObject object)
	{
		if (object instanceof FeatureAccess)
		{
			appedSemantic((FeatureAccess)object);
		}
		if (object instanceof DynamicFeatureAccess)
		{
			appedSemantic((DynamicFeatureAccess)object);
		}
		if (object instanceof DerivedProperty)
		{
			appedSemantic((DerivedProperty)object);
		}
		if (object instanceof SourceObjectLinkProvider)
		{
			appedSemantic((SourceObjectLinkProvider)object);
		}
		if (object instanceof BslDerivedPropertySource)
		{
			appedSemantic((BslDerivedPropertySource)object);
		}
		if (object instanceof DuallyNamedElement)
		{
			appedSemantic((DuallyNamedElement)object);
		}
		if (object instanceof StringLiteral)
		{
			appedSemantic((StringLiteral)object);
		}
	}

	/**
	 * Lists every feature the access resolves to as "#i:{ class uri: URI ... }" and recurses into
	 * each feature's own sections. It then looks up the stored dictionary translation for the
	 * accessed name.
	 */
	private void appedSemantic(FeatureAccess object)
	{
		Environmental environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);
		List<FeatureEntry> features = dynamicFeatureAccessComputer.resolveObject(object,
			environmental.environments());
		sb.append("Source:"); //$NON-NLS-1$
		sb.append(SPACER);
		if (!BslUtils.isEmptySource(features))
		{
			for (int i = 0; i < features.size(); i++)
			{
				FeatureEntry feature = features.get(i);
				sb.append(SPACER);
				sb.append("#"); //$NON-NLS-1$
				sb.append(i);
				sb.append(":{"); //$NON-NLS-1$
				sb.append(SPACER);

				EObject groupObject = feature.getFeature();
				sb.append(groupObject.eClass().getInstanceClassName());

				sb.append(SPACER);
				sb.append("uri:"); //$NON-NLS-1$
				sb.append(SPACER);

				sb.append(EcoreUtil.getURI(groupObject));
				// The recursion nests the feature's details inside its braces, for example a
				// derived property's source and that source's own details.
				appedSemantic(groupObject);

				sb.append(SPACER);
				sb.append("}"); //$NON-NLS-1$
			}
		}
		else
			sb.append("<no source>"); //$NON-NLS-1$

		sb.append(System.lineSeparator());

		sb.append("Dictionary trans:"); //$NON-NLS-1$
		sb.append(SPACER);

		FeatureKey featureKey = translationKeyProvider.getFeatureKey(object,
			BslFeatureSettings.Literals.FEATURE_ACCESS__NAME);
		// Requires moduleFile and translationProvider to be set, as create does. The key pairs the
		// module file with the feature key and the name as written in the code.
		ContextTranslationKey contextKey = new ContextTranslationKeyImpl(moduleFile, featureKey,
			BslFeatureSettings.Literals.FEATURE_ACCESS__NAME, object.getName());
		TranslateLanguage language = translationProvider.getProject().getDefaultLanguage();
		// Only COMMON storage is queried, in the project's default language.
		String dictTrans = translationProvider.getStoredTranslation(contextKey, language,
			new ITranslationStorageProvider.Storage.Type[] { ITranslationStorageProvider.Storage.Type.COMMON });

		if (StringUtils.isNullOrEmpty(dictTrans))
		{
			sb.append("<no translation>"); //$NON-NLS-1$
		}
		else
		{
			sb.append(dictTrans);
		}

		sb.append(System.lineSeparator());
	}

	/**
	 * Prints the source's class and URI, then recurses into the source, so chains of derived
	 * properties are expanded one after another.
	 */
	private void appedSemantic(DerivedProperty object)
	{
		sb.append(SPACER);

		EObject source = object.getSource();

		if (source != null)
		{
			sb.append(source.eClass().getInstanceClassName());

			sb.append(SPACER);
			sb.append("source uri:"); //$NON-NLS-1$
			sb.append(SPACER);

			sb.append(EcoreUtil.getURI(source));
			sb.append(SPACER);

			appedSemantic(source);
		}
		else
		{
			sb.append("source = null"); //$NON-NLS-1$
			sb.append(SPACER);
		}
	}

	private void appedSemantic(SourceObjectLinkProvider object)
	{
		sb.append(SPACER);

		sb.append("source-link uri:"); //$NON-NLS-1$
		sb.append(SPACER);

		sb.append(object.getSourceUri());
	}

	/**
	 * Prints the module URI, method name and local offset, then reads the translation cached for
	 * exactly that triple. A null result is shown as "<null>".
	 */
	private void appedSemantic(BslDerivedPropertySource object)
	{
		sb.append(SPACER);

		sb.append("Module uri:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append(object.getModuleUri());

		sb.append(", method:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append(object.getMethodName());

		sb.append(", offset:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append(object.getLocalOffset());

		BslDerivedPropertyCache cache = translationProvider.getCache(BslDerivedPropertyCache.class);
		String translation = cache.getTranslation(object.getModuleUri(), object.getMethodName(),
			object.getLocalOffset());

		sb.append(", cache translation:"); //$NON-NLS-1$
		sb.append(SPACER);
		sb.append("\""); //$NON-NLS-1$
		if (translation == null)
			sb.append("<null>"); //$NON-NLS-1$
		else
			sb.append(translation);
		sb.append("\""); //$NON-NLS-1$
	}

	private void appedSemantic(DuallyNamedElement object)
	{
		sb.append(SPACER);

		sb.append("NameRu:"); //$NON-NLS-1$
		sb.append(SPACER);

		sb.append(object.getNameRu());

		sb.append(SPACER);
		sb.append("NameEn:"); //$NON-NLS-1$
		sb.append(SPACER);

		// getName is the value printed under the NameEn label.
		sb.append(object.getName());
	}

	/**
	 * Same dictionary lookup as for feature access, but keyed on the literal's string value with
	 * surrounding whitespace trimmed.
	 */
	private void appedSemantic(StringLiteral object)
	{
		sb.append("Dictionary trans:"); //$NON-NLS-1$
		sb.append(SPACER);

		FeatureKey featureKey = translationKeyProvider.getFeatureKey(object,
			BslFeatureSettings.Literals.STRING_LITERAL__LINES);
		ContextTranslationKey contextKey = new ContextTranslationKeyImpl(moduleFile, featureKey,
			BslFeatureSettings.Literals.STRING_LITERAL__LINES, BslUtils.getString(object).trim());
		TranslateLanguage language = translationProvider.getProject().getDefaultLanguage();
		String dictTrans = translationProvider.getStoredTranslation(contextKey, language,
			new ITranslationStorageProvider.Storage.Type[] { ITranslationStorageProvider.Storage.Type.COMMON });

		if (StringUtils.isNullOrEmpty(dictTrans))
		{
			sb.append("<no translation>"); //$NON-NLS-1$
		}
		else
		{
			sb.append(dictTrans);
		}

		sb.append(System.lineSeparator());
	}

	/**
	 * The type summary goes on the same line as the class name, and the detailed sections follow
	 * on later lines.
	 */
	private void appedSemantic(ILeafNode node)
	{
		sb.append("Type:"); //$NON-NLS-1$
		sb.append(SPACER);

		EObject semanticElement = NodeModelUtils.findActualSemanticObjectFor(node);

		if (semanticElement != null)
		{
			sb.append(semanticElement.eClass().getInstanceClassName());

			appedSemanticType(semanticElement);
		}
		else
			sb.append("<no semantic element>"); //$NON-NLS-1$

		sb.append(System.lineSeparator());

		if (semanticElement != null)
		{
			appedSemantic(semanticElement);
		}
	}

	/**
	 * Else-if gives StringLiteral precedence over FeatureAccess.
	 */
	private void appedSemanticType(EObject object)
	{
		if (object instanceof StringLiteral)
		{
			appedSemanticType((StringLiteral)object);
		}
		else if (object instanceof FeatureAccess)
		{
			appedSemanticType((FeatureAccess)object);
		}
	}

	private void appedSemanticType(FeatureAccess object)
	{
		sb.append(SPACER);
		sb.append("@types:"); //$NON-NLS-1$
		sb.append(SPACER);

		Environmental envs = EcoreUtil2.getContainerOfType(object, Environmental.class);
		List<TypeItem> types = typesComputer.computeTypes(object, envs.environments());

		if (types.isEmpty())
			sb.append("<no types>"); //$NON-NLS-1$
		else
		{
			sb.append(String.join(", ", types.stream() //$NON-NLS-1$
				.map(McoreUtil::getTypeName)
				.collect(Collectors.toList())));
		}
	}

	private void appedSemanticType(@NonNull StringLiteral object)
	{
		Collection<LiteralType> types = stringLiteralTypeComputer.computeTypes(object);
		sb.append(SPACER);
		if (types.isEmpty())
			sb.append("<no types>"); //$NON-NLS-1$
		else
		{
			sb.append("@types:"); //$NON-NLS-1$
			sb.append(SPACER);

			sb.append(String.join(", ", types.stream() //$NON-NLS-1$
				.map(LiteralType::getName)
				.collect(Collectors.toList())));

			types = stringLiteralTypeComputer.getAnnotatedTypes(object);

			if (!types.isEmpty())
			{
				sb.append(SPACER);

				sb.append("@annotated:"); //$NON-NLS-1$
				sb.append(SPACER);

				sb.append(String.join(", ", types.stream() //$NON-NLS-1$
					.map(LiteralType::getName)
					.collect(Collectors.toList())));
			}
		}
	}

	/**
	 * Separates a null replacement from a blank one, so each shows up distinctly in the log.
	 */
	private void appendTranslation(String replace)
	{
		sb.append("Trans:"); //$NON-NLS-1$
		sb.append(SPACER);

		if (replace == null)
			sb.append("<null>"); //$NON-NLS-1$
		else if (replace.isBlank())
			sb.append("<blank>"); //$NON-NLS-1$
		else
			sb.append(replace);

		sb.append(System.lineSeparator());
	}

	/**
	 * Does nothing when logging is off, the module file is unset or nothing was recorded.
	 * Otherwise it replaces any existing log file with the full current buffer.
	 */
	public void flush()
	{
		if (logPath == null || moduleFile == null || sb.length() == 0)
			return;

		IPath path = moduleFile.getProjectRelativePath().removeFileExtension().addFileExtension(FILE_EXT);

		File file = logPath.resolve(path.toFile().toPath()).toFile();

		File parent = file.getParentFile();

		// Creates the mirrored directory tree under the log root before writing.
		if (parent != null)
			parent.mkdirs();

		if (file.exists())
		{
			// Deleting first means that CREATE with APPEND effectively writes a fresh file rather
			// than adding to an older one.
			file.delete();
		}

		try
		{
			Files.writeString(file.toPath(), sb.toString(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			// Write failures are reported to the plugin log and not rethrown, so translation
			// continues.
			BslPlugin.logError(e);
		}
	}

	/**
	 * Records a translated leaf token when it passes the filter. The list lookup uses the original
	 * token text, while the pattern and set membership test the replacement if there is one.
	 */
	public void log(ILeafNode node, String replace)
	{
		if (logPath == null)
			return;

		String check = node.getText();

		Set<String> translation = logTransList.get(check);

		// An empty or null replacement leaves the check on the source text, so untranslated tokens
		// are matched by their own text.
		if (StringUtils.isNotEmpty(replace))
		{
			check = replace;
		}

		if (check == null)
			return;

		// Logged if the pattern matches, or if the source is listed and its set is empty or
		// contains the checked text. Example: with "Foo=Bar", Foo -> Bar is logged, while Foo ->
		// Baz is logged only if the pattern matches "Baz".
		if (!(!StringUtils.isBlank(logPattern) && check.matches(logPattern)) && (translation == null
			|| !translation.isEmpty() && !translation.contains(check)))
		{
			return;
		}

		appedHeader(node);
		appedSemantic(node);
		appendTranslation(replace);
		sb.append(System.lineSeparator());
	}

	/**
	 * Same filter as log, applied to a documentation-comment fragment. The source length sets the
	 * span shown in the header.
	 */
	public void logDocComment(int offset, String source, String replace, Object docComment, INode context)
	{
		if (logPath == null || context == null)
			return;

		String check = source;

		Set<String> translation = logTransList.get(check);

		if (StringUtils.isNotEmpty(replace))
		{
			check = replace;
		}

		if (check == null)
			return;

		if (!(!StringUtils.isBlank(logPattern) && check.matches(logPattern)) && (translation == null
			|| !translation.isEmpty() && !translation.contains(check)))
		{
			return;
		}

		appedDocCommentHeader(offset, source.length(), context);
		appedDocCommentSemantic(docComment, context);
		appendTranslation(replace);
		sb.append(System.lineSeparator());
	}

	/**
	 * Joins every NORMAL-mode type state of the variable with " ### ".
	 */
	private String variableTypeToString(Variable variable) {
		if (variable.getTypeStateProvider() == null)
			return "TypeStateProvider = null;";
		return variable.getTypeStateProvider()
				.get(TypeSystemMode.NORMAL)
				.getAll().stream()
				.map(this::variableTypeStateToString).collect(Collectors.joining(" ### "));
	}

	/**
	 * The local StringBuilder shadows the log buffer, so this only returns text. Only the first
	 * child state is inspected. A child that is not a VariableTypeState is printed through
	 * toString, and formatting stops there.
	 */
	private String variableTypeStateToString(VariableTypeState state) {
		StringBuilder sb = new StringBuilder();
		sb.append("VariableName: ");
		if (state == null) {
			sb.append("null");
			return sb.toString();
		}
		if (state.getVariable() != null)
			sb.append(state.getVariable().getName());
		else
			sb.append("null");
		sb.append("; TypeSize: ");
		sb.append(state.getTypesSize());
		sb.append("; offset: ");
		sb.append(state.getOffset());
		sb.append("; BlockOffset: ");
		sb.append(state.getBlockOffset());
		sb.append("; Environments: ");
		sb.append(state.getEnvironments());
		sb.append("; ChildVariableName: ");
		
		if (state.getChildState().iterator().hasNext()) {
			IExpressionTypeState item = state.getChildState().iterator().next();
			if (!(item instanceof VariableTypeState)) {
				sb.append(item);
				return sb.toString();
			}
			VariableTypeState childState = (VariableTypeState) item;
			if (childState.getVariable() == null) {
				sb.append("null");
			}
			else {
				sb.append(childState.getVariable().getName());
			}
			sb.append("; ParentStateTypeSize: ");
			sb.append(childState.getTypesSize());
			sb.append("; ParentTypeNames: ");
			sb.append(getTypeNames(childState));
			sb.append("; CycleNumber: ");
			// CycleNumber comes from the tree state's record for this child when one exists;
			// otherwise -1 is printed.
			if (state instanceof VariableTreeTypeState
					&& ((VariableTreeTypeState)state).getPrevChildrenNumTypes().containsKey(childState)) {
				sb.append(((VariableTreeTypeState)state)
						.getPrevChildrenNumTypes().get(childState).numVisiting);
			}
			else
				sb.append(-1);
		}
		else {
			sb.append("null");
		}

		return sb.toString();
	}

	/**
	 * Each type name is followed by ';', for example "String;Number;".
	 */
	private String getTypeNames(VariableTypeState state) {
		StringBuilder sb = new StringBuilder();
		state.getTypes().forEach(t -> {
			sb.append(McoreUtil.getTypeName(t)).append(';');
		});
		return sb.toString();
	}
}
