package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.GotoStatement;
import com._1c.g5.v8.dt.bsl.model.IfPreprocessor;
import com._1c.g5.v8.dt.bsl.model.Label;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.Pragma;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.BslGrammarTokens;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentKeyComputer;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralContentProcessor;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralRegistry;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IComputedNameTranslationService;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.xtext.MultiTextEditParseTreeVisitor;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Translates a BSL module: walks its parse tree and replaces, in the translated project's default
 * language and script variant, the names of its methods, variables, parameters, labels and
 * regions, the platform's methods, properties and types it names (a field of a query's result by
 * the query's translated field), its keywords, built-in functions, pragmas and preprocessor
 * instructions, the content of its string literals and its comments.
 */
public class BslTextProcessor
    extends MultiTextEditParseTreeVisitor
{
    /** The English and Russian names of pragmas and preprocessor symbols. */
    private static final String[] SYMBOLS = ("AtServer НаСервере AtClient НаКлиенте AtServerNoContext " //$NON-NLS-1$
        + "НаСервереБезКонтекста AtClientAtServerNoContext НаКлиентеНаСервереБезКонтекста AtClientAtServer " //$NON-NLS-1$
        + "НаКлиентеНаСервере Before Перед After После Around Вместо ChangeAndValidate ИзменениеИКонтроль " //$NON-NLS-1$
        + "Server Сервер Client Клиент ThinClient ТонкийКлиент WebClient ВебКлиент ExternalConnection " //$NON-NLS-1$
        + "ВнешнееСоединение MobileAppClient МобильноеПриложениеКлиент MobileAppServer МобильноеПриложениеСервер " //$NON-NLS-1$
        + "ThickClientManagedApplication ТолстыйКлиентУправляемоеПриложение ThickClientOrdinaryApplication " //$NON-NLS-1$
        + "ТолстыйКлиентОбычноеПриложение").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

    @Inject
    private BslGrammarTokens grammarTokens;

    @Inject
    private INamedEObjectNameProvider nameProvider;

    @Inject
    private IComputedNameTranslationService computedNameService;

    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private TypedStringLiteralRegistry literalRegistry;

    @Inject
    private ExtensionModulePragmaValueProvider pragmaValueProvider;

    @Inject
    private BslMultiLineCommentDocumentationProvider commentProvider;

    @Inject
    private BslDocCommentParser docCommentParser;

    @Inject
    private DocCommentKeyComputer docCommentKeyComputer;

    @Inject
    private ITranslationFeatureKeyProvider featureKeyProvider;

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private IV8ProjectManager v8ProjectManager;

    @Inject
    private IScopeProvider scopeProvider;

    @Inject
    private BslPreferences preferences;

    /**
     * The host's own BSL preferences, read only for the documentation comment format of the
     * module's project.
     */
    @Inject
    private com._1c.g5.v8.dt.bsl.validation.BslPreferences hostPreferences;

    /**
     * Checked at every node visit; once it reports cancellation, no child of the tree is visited.
     */
    private final CancelIndicator cancelIndicator;

    /**
     * Source of the translated project (its default language and script variant), of stored
     * translations and of translation caches.
     */
    private final IProjectTranslationProvider translationProvider;

    private final Module module;

    private final BmOperationContext typeComputationContext;

    /** The comment leaves translated already, as part of their comment. */
    private final Set<INode> processedComments = new HashSet<>();

    /**
     * Null until start runs on the first composite visit.
     */
    private TranslatorProperties translatorProperties;

    /**
     * Null when logging is not needed, so every use checks for null first.
     */
    private BslTranslationLogger logger;

    /**
     * Null only before start runs, so it doubles as the flag that start has been done.
     */
    private IFile file;

    public BslTextProcessor(MultiTextEdit edit, CancelIndicator cancelIndicator,
        IProjectTranslationProvider translationProvider, Module module, BmOperationContext typeComputationContext)
    {
        // The edit receives every replacement; the comment processors are given the same edit, so
        // all changes of the module end up in one MultiTextEdit.
        super(edit);
        this.cancelIndicator = cancelIndicator;
        this.translationProvider = translationProvider;
        this.module = module;
        this.typeComputationContext = typeComputationContext;
    }

    @Override
    public boolean visit(ICompositeNode node)
    {
        if (cancelIndicator.isCanceled())
            return false;
        // Every method below that reads file, translatorProperties or the comment format relies on
        // this call coming first.
        if (file == null)
            start();
        EObject semantic = node.hasDirectSemanticElement() ? node.getSemanticElement() : null;
        // Documentation comments are translated here as documentation, keyed by their method or
        // region, before their leaves are reached as hidden nodes.
        if (semantic instanceof Method)
            translateComment(commentProvider.getDocumentationNodes(semantic), semantic, true);
        else if (semantic instanceof RegionPreprocessor)
            translateComment(commentProvider.getDocumentationNodes(semantic), semantic, true);
        else if (semantic instanceof StringLiteral)
        {
            // The literal's whole span is replaced at once, and returning false keeps its leaves
            // from being visited and translated again.
            translateLiteral((StringLiteral)semantic, node);
            return false;
        }
        return true;
    }

    @Override
    public boolean visit(ILeafNode leaf)
    {
        if (cancelIndicator.isCanceled())
        {
            // Writes what was logged before cancellation.
            if (logger != null)
                logger.flush();
            return false;
        }
        translate(leaf);
        // the log of the module is written when its last leaf is done
        if (logger != null && leaf.getTotalEndOffset() == leaf.getRootNode().getTotalEndOffset())
            logger.flush();
        return true;
    }

    private void translate(ILeafNode leaf)
    {
        // Hidden leaves are whitespace or comments and never take names; a comment not already
        // handled as documentation is translated as a free comment together with the comment lines
        // next to it.
        if (leaf.isHidden())
        {
            if (BslCommentUtils.isCommentNode(leaf) && !processedComments.contains(leaf))
                translateComment(BslUtils.getUpAndDownCommentNodes(leaf), null, false);
            return;
        }
        // The leaf's meaning comes from its parent, since a leaf carries no semantic element of
        // its own.
        EObject semantic = leaf.getParent().hasDirectSemanticElement() ? leaf.getParent().getSemanticElement() : null;
        String replace = translateName(semantic, leaf);
        // Keywords change only when the translation switches script variant; getKeyword and
        // getBuiltInFunction are asked for the target variant, and a built-in function is tried
        // only inside a static feature access.
        if (replace == null && leaf.getGrammarElement() instanceof Keyword && isChangeScriptVariant())
        {
            replace = grammarTokens.getKeyword(leaf.getText(), isRussian());
            if (replace == null && semantic instanceof StaticFeatureAccess)
                replace = grammarTokens.getBuiltInFunction(leaf.getText(), isRussian());
        }
        if (replace == null && isChangeScriptVariant()
            && (semantic instanceof Pragma || semantic instanceof IfPreprocessor))
            replace = symbol(leaf.getText());
        if (replace != null)
        {
            // Logged before the replacement, with the leaf's original position and text.
            if (logger != null)
                logger.log(leaf, replace);
            addReplace(leaf, replace);
        }
    }

    /** Reads what the translation of the module needs, and the fields its documentation gives. */
    private void start()
    {
        file = resourceLookup.getPlatformResource(module);
        translatorProperties = preferences.getTranslatorProperties(file.getProject());
        // The logger is created only when logging is needed and is shared with the comment
        // processors.
        logger = BslTranslationLogger.needLogging() ? BslTranslationLogger.create(file, translationProvider) : null;
        for (Method method : module.allMethods())
        {
            List<INode> nodes = commentProvider.getDocumentationNodes(method);
            if (!nodes.isEmpty())
            {
                // Runs for methods with a documentation comment only, with the method's feature
                // key and its parsed comment.
                ExternalDocCommentFieldProcessor processor = new ExternalDocCommentFieldProcessor(file, method,
                    featureKeyProvider.getKey(method), parse(nodes, method), nodes, translationProvider,
                    this::translatedName, typeComputationContext);
                // Built with new, so the plug-in's injector must fill its members before process
                // is called.
                inject(processor).process(new NullProgressMonitor());
            }
        }
    }

    /**
     * @return the translation of the leaf when it is the name of the object it belongs to, or null
     */
    private String translateName(EObject semantic, ILeafNode leaf)
    {
        if (semantic instanceof Pragma)
        {
            Pragma pragma = (Pragma)semantic;
            return leaf.getText().equals(pragma.getValue()) ? pragmaValueProvider.getTranslation(pragma, translationProvider)
                : null;
        }
        if (semantic instanceof OperatorStyleCreator)
        {
            OperatorStyleCreator creator = (OperatorStyleCreator)semantic;
            // The leaf may name the type in English or Russian, compared ignoring case; either
            // spelling is replaced by the type's translated name.
            return creator.getType() != null && (leaf.getText().equalsIgnoreCase(creator.getType().getName())
                || leaf.getText().equalsIgnoreCase(creator.getType().getNameRu())) ? translatedName(creator.getType())
                    : null;
        }
        if (semantic instanceof StaticFeatureAccess)
        {
            StaticFeatureAccess access = (StaticFeatureAccess)semantic;
            // An implicit variable takes precedence over the feature entries; without either,
            // nothing is translated.
            EObject target = access.getImplicitVariable() != null ? access.getImplicitVariable()
                : access.getFeatureEntries().isEmpty() ? null : access.getFeatureEntries().get(0).getFeature();
            return target == null ? null : translatedName(target);
        }
        if (semantic instanceof DynamicFeatureAccess)
        {
            DynamicFeatureAccess access = (DynamicFeatureAccess)semantic;
            // Only the leaf spelling the accessed name is translated, not the leaves of the
            // expression before the dot.
            if (!leaf.getText().equals(access.getName()))
                return null;
            Environmental environmental = EcoreUtil2.getContainerOfType(access, Environmental.class);
            // Resolved in the environments of the nearest enclosing Environmental, or in all of
            // them when there is none.
            List<FeatureEntry> entries = dynamicFeatureAccessComputer.resolveObject(access,
                environmental == null ? Environments.ALL : environmental.environments());
            // A derived property is taken as a field of a query's result, so the field's
            // translation in the query is preferred to the property's name when the cache has one.
            if (!entries.isEmpty() && entries.get(0).getFeature() instanceof DerivedProperty)
            {
                String field = translationProvider.getCache(QueryFieldTranslationCache.class)
                    .getTranslation(access.eResource(), environmental, access.getName());
                if (field != null)
                    return field;
            }
            // An unresolved access falls back to the stored translation of its name into the
            // target language, or null when there is none.
            return !entries.isEmpty() ? translatedName(entries.get(0).getFeature())
                : translationProvider.getOptionalTranslation(access, BslFeatureSettings.Literals.FEATURE_ACCESS__NAME,
                    language()).orElse(null);
        }
        if (semantic instanceof GotoStatement)
        {
            // the label of a Goto is translated as the label of that name in its method
            String label = ((GotoStatement)semantic).getLabel();
            // The first label in the method whose name matches ignoring case gives the
            // translation; a Goto outside any label of that name is left as it is.
            return !leaf.getText().equals(label) ? null
                : EcoreUtil2.eAllOfType(EcoreUtil2.getContainerOfType(semantic, Method.class), Label.class).stream()
                    .filter(l -> l.getName().equalsIgnoreCase(label))
                    .findFirst()
                    .map(this::translatedName)
                    .orElse(null);
        }
        // Any other named object is translated only when the leaf spells its name exactly, case
        // included.
        return semantic instanceof NamedElement && leaf.getText().equals(((NamedElement)semantic).getName())
            ? translatedName(semantic) : null;
    }

    /** @return the object's name in the translated project: a computed one, or the name providers' */
    private String translatedName(EObject object)
    {
        // A computed name of the object takes precedence over the name providers.
        String computed = computedNameService.computeTranslatedString(object,
            McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, translationProvider, language());
        if (computed != null)
            return computed;
        Pair<String, String> name = nameProvider.getTranslatedName(object, translationProvider);
        // The translated name is the pair's value; a null pair means no translation.
        return name == null ? null : name.getValue();
    }

    /** Replaces the literal with the lines the first content processor of its types gives. */
    private void translateLiteral(StringLiteral literal, ICompositeNode node)
    {
        Collection<LiteralType> types = typeComputer.computeTypes(literal);
        List<TypedStringLiteralContentProcessor> processors = literalRegistry.getContentProcessors(literal, types);
        // A literal whose types have no content processor is left unchanged.
        if (processors.isEmpty())
            return;
        // Only the first processor of the list is used, even when the registry returns several.
        List<String> lines = processors.get(0).process(literal, types, translationProvider, language(), cancelIndicator);
        // No edit is added when the processor returns null or the same lines, so unchanged
        // literals keep their formatting.
        if (lines != null && !lines.equals(literal.lines(false)))
        {
            // The lines are quoted and indented like the literal's last line, then joined with the
            // platform's line separator.
            String text = String.join(System.lineSeparator(),
                BslUtils.formatAndQuoteForStringLiteral(lines, BslUtils.getLastLineIdentation(literal, 0)));
            // Replaces the whole composite node, quotes and continuation lines included.
            addReplace(node.getOffset(), node.getLength(), text);
        }
    }

    /**
     * Translates a comment: a documentation comment of its owner, or a free comment under the key
     * of the method, region or module it stands in, as they are collected.
     */
    private void translateComment(List<INode> nodes, EObject owner, boolean documentation)
    {
        // A comment can be reached both from its owner and from each of its leaves; once all its
        // nodes are recorded, later calls do nothing.
        if (nodes.isEmpty() || processedComments.containsAll(nodes))
            return;
        // Recorded before processing, so a failing processor still leaves the comment marked as
        // done.
        processedComments.addAll(nodes);
        // Free comments have a null owner here, so they always go through the general comment
        // parser.
        BslDocumentationComment comment = owner instanceof Method ? parse(nodes, (Method)owner)
            : docCommentParser.parse(nodes, isOldCommentFormat());
        FeatureKey key;
        if (documentation)
            key = featureKeyProvider.getKey(owner);
        else
        {
            // A free comment with no method, region or module around it is not translated.
            owner = BslUtils.getOwnerNode(nodes);
            if (owner == null)
                return;
            // A comment starting at offset zero of the module gets the empty key; any other gets
            // its owner's key extended with Comment.
            key = owner instanceof Module && nodes.get(0).getTotalOffset() == 0 ? SegmentFeatureKey.EMPTY
                : featureKeyProvider.getKey(owner).append("Comment"); //$NON-NLS-1$
            String prefix = BslUtils.getFeatrueKeyPreffix(comment);
            // The prefix is appended only to a non-empty key, so the module's opening comment
            // keeps the empty key whatever its prefix.
            if (!key.isEmpty() && !prefix.isEmpty())
                key = key.append(prefix);
        }
        // EcoreUtil2 checks the object itself first, so a method owner is its own method; a module
        // or a region outside any method gives null.
        Method method = EcoreUtil2.getContainerOfType(owner, Method.class);
        // When code comments are cleared, the clearable processor is built with the services it
        // needs to resolve comment content; otherwise the plain processor gets the enclosing
        // method instead.
        BslCommentTextProcessor processor = translatorProperties.clearCodeComments()
            ? new BslCommentClearableTextProcessor(file, owner, key, comment, nodes, edit, translationProvider,
                this::translatedName, translatorProperties, logger, typeComputationContext, docCommentKeyComputer,
                featureKeyProvider, resourceLookup, v8ProjectManager, scopeProvider)
            : new BslCommentTextProcessor(file, owner, key, comment, nodes, edit, translationProvider,
                this::translatedName, translatorProperties, logger, typeComputationContext, method);
        inject(processor).process(new NullProgressMonitor());
    }

    private BslDocumentationComment parse(List<INode> nodes, Method method)
    {
        // Parsed as a template comment of the method, so its parameters can be matched to the
        // method's parameters.
        return BslCommentUtils.parseTemplateComment(BslUtils.getCommentLines(nodes), method, isOldCommentFormat());
    }

    private <T> T inject(T processor)
    {
        com.e1c.langtool.v8.dt.internal.bsl.BslPlugin.getDefault().getInjector().injectMembers(processor);
        return processor;
    }

    private boolean isOldCommentFormat()
    {
        // Reads file, so it must not be called before start.
        return hostPreferences.getDocumentCommentProperties(file.getProject()).oldCommentFormat();
    }

    /** @return the symbol of a pragma or a preprocessor instruction in the other language, or null */
    private String symbol(String text)
    {
        // SYMBOLS holds pairs with English at even and Russian at odd indexes; for example
        // AtServer or НаСервере matches the pair at 0, giving НаСервере when the target is Russian
        // and AtServer otherwise, in the table's spelling whatever case the source used.
        for (int i = 0; i < SYMBOLS.length; i += 2)
        {
            if (text.equalsIgnoreCase(SYMBOLS[i]) || text.equalsIgnoreCase(SYMBOLS[i + 1]))
                return SYMBOLS[isRussian() ? i + 1 : i];
        }
        return null;
    }

    private TranslateLanguage language()
    {
        // Read from the project on each call rather than stored, like the two flags below.
        return translationProvider.getProject().getDefaultLanguage();
    }

    private boolean isChangeScriptVariant()
    {
        return translationProvider.getProject().isChangeScriptVariant();
    }

    private boolean isRussian()
    {
        return translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN;
    }
}
