/*
 * Rewrites the text of one BSL documentation comment for a project whose script variant or default
 * language is being changed, by adding ReplaceEdit and InsertEdit children to a shared
 * MultiTextEdit instead of changing the source directly. The base processor calls doProcess for
 * each element of the comment. doProcess hands sections, parameter fields, links, tags, type
 * definitions and the comment itself to the matching replace method, then passes the element back
 * to the base class. Translatable descriptions, tag descriptions and fields reach
 * doProcessTranslatable through the add action that both constructors register. Translations come
 * from the project translation provider, either as stored translations by context key or through
 * ModelNameTranslationCache and BslDerivedPropertyCache for model objects. Every offset is built
 * from a line node in lines plus an offset within that line's text.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Description;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ParametersSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ReturnSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Section;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TagPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.LinkContainsTypeDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition;
import com._1c.g5.v8.dt.bsl.model.BslContextDefMethod;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.metadata.mdclass.AbstractForm;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage.Type;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.comment.BslCommentFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentProcessor.Parent;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypeContentProcessor;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Pair;

/**
 * Every edit goes into the one MultiTextEdit passed in, whose children may not overlap. addReplace
 * catches and logs the MalformedTreeException this raises; the other methods that add edits do not
 * catch it.
 */
public class BslCommentTextProcessor
    extends AbstractBslCommentTextProcessor
{
    /**
     * Guice fills these fields through field injection after the constructor has run, so the
     * constructors must not use them.
     */
    @Inject
    private InternalizeCommentTermsProvider internalizeCommentTermsProvider;
    @Inject
    private TypeContentProcessor typeContentProcessor;
    @Inject
    private IScopeProvider scopeProvider;
    @Inject
    private IResourceLookup resourceLookup;
    @Inject
    private IV8ProjectManager v8ProjectManager;

    /**
     * Model object that link parts and type names are resolved against. Tag feature keys and the
     * platform file come from it, and its URI appears in the error log. The second constructor
     * sets it to the method itself.
     */
    protected final EObject context;

    /**
     * Supplied by the caller; this class only adds children to it and never applies it.
     */
    private final MultiTextEdit edit;
    private final TranslatorProperties translatorProperties;
    /**
     * May be null; addReplaceIfNotEmpty checks it before logging.
     */
    private final BslTranslationLogger problemLogger;
    /**
     * Computed once from rootObject; true only when the root is a documentation comment attached
     * to a method. It enables clearing untranslated descriptions and the handling of a leading
     * deprecation keyword in translateDocComment.
     */
    private final boolean isMethodDescription;

    /**
     * Takes an explicit context object, which is stored in the context field and also given to the
     * base constructor. Registers doProcessTranslatable as the action for translatable items.
     */
    public BslCommentTextProcessor(IFile file, EObject context, FeatureKey featureKeyPreffix,
        BslDocumentationComment comment, List<INode> lines, MultiTextEdit edit,
        IProjectTranslationProvider translationProvider, Function<EObject, String> eObjectReplaceProvider,
        TranslatorProperties translatorProperties, BslTranslationLogger problemLogger,
        BmOperationContext typeComputationContext, Method method)
    {
        super(file, featureKeyPreffix, comment, lines, ICollectingParameters.DEFAULT, context, translationProvider,
            eObjectReplaceProvider, typeComputationContext, method);
        setAddAction(this::doProcessTranslatable);
        this.edit = edit;
        this.translatorProperties = translatorProperties;
        this.problemLogger = problemLogger;
        this.context = context;
        isMethodDescription = isMethodDescription(rootObject);
    }

    /**
     * Variant without a separate context: the method serves as context, so scope lookups, tag
     * feature keys and logged URIs all refer to the method.
     */
    public BslCommentTextProcessor(IFile file, FeatureKey featureKeyPreffix, BslDocumentationComment comment,
        List<INode> lines, MultiTextEdit edit, IProjectTranslationProvider translationProvider,
        Function<EObject, String> eObjectReplaceProvider, TranslatorProperties translatorProperties,
        BslTranslationLogger problemLogger, Method method, BmOperationContext typeComputationContext)
    {
        super(file, featureKeyPreffix, comment, lines, ICollectingParameters.DEFAULT, translationProvider,
            eObjectReplaceProvider, method, typeComputationContext);
        setAddAction(this::doProcessTranslatable);
        this.edit = edit;
        this.translatorProperties = translatorProperties;
        this.problemLogger = problemLogger;
        this.context = method;
        isMethodDescription = isMethodDescription(rootObject);
    }
    
    /**
     * The first matching branch wins, so a TypeSection never gets header keyword replacement. A
     * FieldDefinition inside a parameters section is translated as a formal parameter instead of
     * being given to computeDerivedPropertyCache. The super call runs for every object after any
     * replacement, so the base class still processes it.
     */
    @Override
    protected <T> void doProcess(Parent parent, T object, Class<T> clazz)
    {
        if (object instanceof ParametersSection)
            replaceHeaderKeyword(parent, (Section)object);
        else if (object instanceof ReturnSection)
        	replaceHeaderKeyword(parent, (Section)object);
        else if (object instanceof TypeSection)
        { // don't need
        }
        else if (object instanceof Section)
            replaceHeaderKeyword(parent, (Section)object);
        else if (object instanceof FieldDefinition && parent.getCurrent() instanceof ParametersSection)
            replaceParameter((FieldDefinition)object);
        else if (object instanceof FieldDefinition)
            computeDerivedPropertyCache(parent, (FieldDefinition)object);
        else if (object instanceof LinkPart)
            replaceLinkPart((LinkPart)object);
        else if (object instanceof TagPart)
            replaceTags(parent, (TagPart)object);
        else if (object instanceof TypeDefinition)
            replaceTypes((TypeDefinition)object);
        else if (object instanceof BslDocumentationComment)
            replaceDeprecation((BslDocumentationComment)object);
        super.doProcess(parent, object, clazz);
    }

    /**
     * Handles a real link in two passes. First the leading reference keyword is swapped for the
     * target script variant. Then each dotted part of the link path is swapped either for its
     * counterpart in the other script variant or, when the default language changes, for the
     * translated name of the object it resolves to.
     */
    protected void replaceLinkPart(LinkPart link)
    {
        if (!(isChangeScriptVariant() || isChangeDefaultLanguage()) || !isRealLink(link))
            return;
        String content = link.getInitialContent();
        String linkText = link.getLinkText();
        INode node = lines.get(link.getLineNumber());
        boolean isRussian = this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
        if (isChangeScriptVariant() && !StringUtils.isBlank(linkText))
        {
            // The keyword is what remains after removing the brackets and then the link text from
            // the end. For content "(See Catalog.Items)" with link text "Catalog.Items", it is
            // "See".
            String keyword = content.trim();
            if (keyword.startsWith("("))
                keyword = keyword.substring(1);
            if (keyword.endsWith(")"))
                keyword = keyword.substring(0, keyword.length() - 1);
            keyword = keyword.substring(0, keyword.length() - linkText.length()).trim();
            String newKeyword = this.internalizeCommentTermsProvider.getInternalizeEnumValue(keyword, isRussian);
            // Fallback when the terms provider has no mapping; See and См. are swapped in either
            // direction.
            if (newKeyword == null && "See".equalsIgnoreCase(keyword))
                newKeyword = "См.";
            else if (newKeyword == null && "См.".equalsIgnoreCase(keyword))
                newKeyword = "See";
            if (StringUtils.isNotEmpty(newKeyword))
            {
                // Searches from the link's offset so that an earlier occurrence of the same word
                // in the line is not replaced.
                int offset = node.getText().indexOf(keyword, link.getOffset());
                if (offset != -1)
                    addReplaceIfNotEmpty(node.getOffset() + offset, keyword, newKeyword, link);
            }
        }
        // The project script variant is the target. When the variant is being changed, the source
        // text is in the other variant; otherwise it is in the project's own. For example, an
        // English project with a script-variant change gives isSourceRu true, so Russian first
        // segments are looked up and their English counterparts are written.
        boolean isSourceRu = this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN)
            && !isChangeScriptVariant()
            || this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.ENGLISH)
                && isChangeScriptVariant();
        int total = link.getPartsWithOffset().size();
        for (int i = 0; i < total; i++)
        {
            Pair<String, Integer> part = link.getPartsWithOffset().get(i);
            // A part's recorded offset is only the start of a search; a part not found in the line
            // is skipped.
            int offset = node.getText().indexOf(part.getFirst(), part.getSecond());
            if (offset == -1)
                continue;
            // The first segment may name a metadata collection or manager in the source variant.
            // Its counterpart is the key in the target-variant map that has the same EReference.
            // Once the name is recognised the part is finished, even if no counterpart exists. An
            // unrecognised name falls through to the default-language handling below.
            if (i == 0 && isChangeScriptVariant())
            {
                Map<CaseInsensitiveString, EReference> first = link.getMdObjectFirstSegment(isSourceRu);
                CaseInsensitiveString name = new CaseInsensitiveString(part.getFirst());
                EReference ref = first.get(name);
                if (ref != null)
                {
                    Optional<Map.Entry<CaseInsensitiveString, EReference>> entry = link
                        .getMdObjectFirstSegment(!isSourceRu).entrySet().stream()
                        .filter(e -> e.getValue().equals(ref)).findFirst();
                    if (entry.isPresent())
                    {
                    	String replace = entry.get().getKey().getString();
                        addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
                    }
                    continue;
                }
				else
				{
					EReference manager = link.getMdObjectManagers(isSourceRu).get(name);
					if (manager != null)
					{
						Optional<Map.Entry<CaseInsensitiveString, EReference>> entry = link
					        .getMdObjectManagers(!isSourceRu).entrySet().stream()
						    .filter(e -> e.getValue().equals(manager)).findFirst();
						if (entry.isPresent())
						{
							String replace = entry.get().getKey().getString();
					        addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
						}
						continue;
					}
				}
            }
            else if (i == 2 && (i + 1) < total && isChangeScriptVariant()
                && ("Форма".equalsIgnoreCase(part.getFirst()) || "Form".equalsIgnoreCase(part.getFirst())))
            {
                Object form = link.getActualObjectForPart(i + 1, this.scopeProvider, this.context,
                    this.v8ProjectManager, getTypeComputationContext());
                if (form instanceof AbstractForm)
                {
                    String replace = isRussian ? "Форма" : "Form";
                    addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
                    continue;
                }
            }
            // Without a default-language change only the script-variant substitutions above apply,
            // and a part they don't handle is left as it is.
            if (!isChangeDefaultLanguage())
                continue;
            // Resolves the part to a model object. A form is replaced by its metadata form, so the
            // metadata form's name translation is used.
            Object actualObjectForPart = link.getActualObjectForPart(i, this.scopeProvider, this.context,
                this.v8ProjectManager, getTypeComputationContext());
            if (actualObjectForPart instanceof AbstractForm)
                actualObjectForPart = ((AbstractForm)actualObjectForPart).getMdForm();
            if (actualObjectForPart != null)
            {
                String replace = getReplaceText((EObject)actualObjectForPart);
                String source = part.getFirst();
                // A two-segment replacement for the second part also covers the first part. For
                // parts Catalog and Items with replacement Справочник.Товары, the text
                // Catalog.Items is replaced as a whole, starting at the first part's recorded
                // offset, which is used as is without a search.
                if (replace != null && replace.split("\\.").length == 2 && i == 1) //$NON-NLS-1$
                {
                    Pair<String, Integer> firstPart = link.getPartsWithOffset().get(0);
                    source = String.format("%s.%s", firstPart.getFirst(), part.getFirst()); //$NON-NLS-1$
                    offset = firstPart.getSecond();
                }
                addReplaceIfNotEmpty(node.getOffset() + offset, source, replace, link);
            }
            else if (i > 1 && ("Элементы".equalsIgnoreCase(part.getFirst()) || "Items".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Элементы" : "Items";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i > 1 && ("Макет".equalsIgnoreCase(part.getFirst()) || "Template".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Макет" : "Template";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i > 1 && ("Таблица".equalsIgnoreCase(part.getFirst()) || "Table".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Таблица" : "Table";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i > 1 && ("Куб".equalsIgnoreCase(part.getFirst()) || "Cube".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Куб" : "Cube";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i > 1
                && ("ТаблицаИзмерения".equalsIgnoreCase(part.getFirst())
                    || "DimensionTable".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "ТаблицаИзмерения" : "DimensionTable";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i == 2
                && ("Таблицы".equalsIgnoreCase(part.getFirst()) || "Tables".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Таблицы" : "Tables";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i == 2 && ("Кубы".equalsIgnoreCase(part.getFirst()) || "Cubes".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "Кубы" : "Cubes";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
            else if (i == 4
                && ("ТаблицыИзмерений".equalsIgnoreCase(part.getFirst())
                    || "DimensionTables".equalsIgnoreCase(part.getFirst())))
            {
                String replace = isRussian ? "ТаблицыИзмерений" : "DimensionTables";
                addReplaceIfNotEmpty(node.getOffset() + offset, part.getFirst(), replace, link);
            }
        }
    }
    
    /**
     * Translates the type name with TypeContentProcessor. For a script-variant change it then
     * swaps the connecting keyword before the first contained type. Finally it handles any link to
     * extension fields.
     */
    protected void replaceTypes(TypeDefinition typeDef)
    {
        if (!(isChangeScriptVariant() || isChangeDefaultLanguage()))
            return;
        INode node = lines.get(typeDef.getLineNumber());
        String typeName = typeDef.getTypeName().trim();
        if (!StringUtils.isBlank(typeName))
        {
            int nameOffset = typeDef.getNameOffset();
            String text = node.getText();
            // If the trimmed name is found only after the recorded offset, for instance when the
            // raw name began with spaces, that later position is used. A match exactly at the
            // offset, or no match at all, keeps the recorded value.
            if (text.length() > nameOffset && text.indexOf(typeName, nameOffset) > nameOffset)
            	nameOffset = text.indexOf(typeName, nameOffset);
            String newTypeName = this.typeContentProcessor.getTypeName(typeName, context, this.translationProvider);
            addReplaceIfNotEmpty(node.getOffset() + nameOffset, typeName, newTypeName, typeDef);
            if (isChangeScriptVariant() && !typeDef.getContainTypes().isEmpty())
            {
                // The text between the end of the type name and the first contained type, or that
                // type's link, is the connecting keyword. For "Array of String" it is " of ",
                // which addReplaceKeyword swaps. Nothing is done unless end lies after start and
                // inside the line.
                int start = nameOffset + typeName.length();
                TypeDefinition first = typeDef.getContainTypes().get(0);
                int end = first.getNameOffset();
                if (first instanceof LinkContainsTypeDefinition)
                {
                    LinkPart link = ((LinkContainsTypeDefinition)first).getLink();
                    end = link.getOffset();
                }
                if (text.length() > end && end > start)
                {
                    String keywordOfContent = text.substring(start, end);
                    addReplaceKeyword(typeDef, node, keywordOfContent, start);
                }
            }
        }
        if (typeDef.getLinkToExtensionFields() != null)
            replaceLinkPart(typeDef.getLinkToExtensionFields());
    }

	/**
	 * An empty stored translation normally leaves the description unchanged. For a method
	 * description with clearMethodDescriptions set, it becomes an empty string instead, so
	 * translateDocComment blanks the existing text.
	 */
	protected void doProcessTranslatable(Description object, FeatureValue fv)
    {
        TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
        String translation = this.translationProvider.getStoredTranslation(fv.getContextKey(), language);
        if (StringUtils.isNullOrEmpty(translation) && this.translatorProperties.clearMethodDescriptions()
            && isMethodDescription)
            translation = ""; //$NON-NLS-1$
        else if (StringUtils.isNullOrEmpty(translation))
            return;
        translateDocComment(object, translation, isMethodDescription);
    }

    protected void doProcessTranslatable(TagPart object, FeatureValue fv)
    {
        // Tag names are handled by replaceTags, so only tag descriptions are translated here.
        if (fv.isTag())
            return;
        
        TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
        String translation = this.translationProvider.getStoredTranslation(fv.getContextKey(), language);
        if (StringUtils.isNullOrEmpty(translation) && this.translatorProperties.clearMethodDescriptions()
            && isMethodDescription)
            translation = ""; //$NON-NLS-1$
        else if (StringUtils.isNullOrEmpty(translation))
            return;
        translateTagDescription(object, translation);
    }
    
    /**
     * Maps translated lines onto the description's source lines. Each source line receives at most
     * one translated line, given to its first text part or plain link part, and later parts on the
     * same line are replaced with empty text. Translated lines left over at the end are inserted
     * as new comment lines.
     */
    protected void translateDocComment(Description object, String translation, boolean methodDescription)
    {
        // Carriage returns are removed first, so CRLF text splits the same way as LF text. The
        // limit -1 keeps trailing empty lines: "A\nB\n" gives three entries, the last one empty.
        String[] newParts = translation.replace("\r", "").split("\n", -1); //$NON-NLS-1$
        // Keeps only parts whose text may be rewritten: text parts not excluded by isSkipTextPart,
        // links that are not real links, and tag parts. Tag parts are not rewritten here but still
        // occupy their line, so text after a tag on the same line receives an empty replacement.
        List<IDescriptionPart> textParts = object.getParts().stream().filter(
            p -> (p instanceof TextPart && !isSkipTextPart(object, (TextPart)p)) || (p instanceof LinkPart && !isRealLink((LinkPart)p))
                || p instanceof TagPart)
            .collect(Collectors.toList());
        int index = 0;
        int currentLine = -1;
        boolean firstPart = true;
        for (IDescriptionPart part : textParts)
        {
            if (part.getLineNumber() >= lines.size())
                continue; // fix bug for incorrect structure
            if (part instanceof TextPart)
            {
                TextPart textPart = (TextPart)part;
                // Parts that are empty once getTextWithoutSplashes is applied are skipped; they
                // neither consume a translated line nor advance currentLine.
                if (BslUtils.getTextWithoutSplashes(textPart.getText()).isEmpty())
                    continue;
                int depOffset = 0;
                // A leading deprecation keyword in a method description is kept out of the
                // replacement. The length used is that of the keyword the text starts with;
                // replaceDeprecation rewrites the keyword itself.
                if (object.getParts().indexOf(part) == 0
                    && (textPart.getText().toLowerCase().startsWith("Устарела.".toLowerCase()) //$NON-NLS-1$
                        || textPart.getText().toLowerCase().startsWith("Deprecated.".toLowerCase())) //$NON-NLS-1$
                    && isMethodDescription)
                {
                    String keyword = textPart.getText().substring(0,
                        textPart.getText().toLowerCase().startsWith("Устарела.".toLowerCase()) //$NON-NLS-1$
                            ? "Устарела.".length() : "Deprecated.".length()); //$NON-NLS-1$ //$NON-NLS-2$
                    depOffset = keyword.length();
                    String newText = textPart.getText().substring(depOffset);
                    // setText changes the part in the comment model, so the stripped text is what
                    // addReplace compares against. If nothing follows the keyword, the part is
                    // skipped without consuming a translated line.
                    textPart.setText(newText);
                    if (textPart.getText().length() == 0)
                        continue;
                }

                String replace = ""; //$NON-NLS-1$
                // A part gets the next translated line only if it lies on a later line than the
                // last handled part. When the translation has fewer lines than the source, the
                // remaining parts get empty text and their words are removed.
                if (index < newParts.length && currentLine < part.getLineNumber())
                {
                    replace = newParts[index];
                    index++;
                }

                // Keeps a list dash on the first part. For source text "  - Имя" the prefix is "
                // - ", so a translated line "Name" becomes "  - Name". Nothing is added when the
                // translation already starts with a dash.
                if (object.getParts().indexOf(part) == 0
                    && !replace.stripLeading().startsWith("-")) //$NON-NLS-1$
                {
                    String text = textPart.getText();
                    if (text.stripLeading().startsWith("-")) //$NON-NLS-1$
                    {
                        String preffix = text.substring(0,
                            text.length() - text.stripLeading().substring(1).stripLeading().length());
                        replace = preffix + replace.stripLeading();
                    }
                }

                INode node = lines.get(part.getLineNumber());
                // depOffset moves the start past a stripped deprecation keyword, so the keyword
                // itself stays in place.
                addReplace(node, part.getOffset() + depOffset, textPart.getText(), replace, firstPart);
            }
            else if (part instanceof LinkPart)
            {
                LinkPart link = (LinkPart)part;
                String replace = ""; //$NON-NLS-1$
                if (index < newParts.length && currentLine < part.getLineNumber())
                {
                    replace = newParts[index];
                    index++;
                }
                INode node = lines.get(part.getLineNumber());
                // A link that is not a real link is replaced as a whole, with its initial content
                // as the original text.
                addReplace(node, part.getOffset(), link.getInitialContent(), replace, firstPart);
            }
            currentLine = part.getLineNumber();
            firstPart = false;
        }
        // Extra translated lines are inserted only when the last kept part is a text part. Each
        // goes at the end of that part's line node, as "//", an indent and the line, followed by
        // the platform line separator. The indent is the first part's offset minus two, plus one
        // if the last text starts with a space. A first part at offset 3 gives "// " before each
        // line.
        if (index < newParts.length && !textParts.isEmpty())
        {
            int defaulOffset = textParts.get(0).getOffset() - 2;
            IDescriptionPart lastPart = textParts.get(textParts.size() - 1);
            if (lastPart instanceof TextPart)
            {
                if (((TextPart)lastPart).getText().startsWith(" "))
                    defaulOffset++;
                int lineNumber = lastPart.getLineNumber();
                INode node = lines.get(lineNumber);
                int lastOffset = node.getOffset() + node.getLength();
                for (int i = index; i < newParts.length; i++)
                {
                    String string = newParts[i];
                    StringBuilder sb = new StringBuilder();
                    sb.append("//"); //$NON-NLS-1$
                    for (int j = 0; j < defaulOffset; j++)
                        sb.append(" "); //$NON-NLS-1$
                    sb.append(string);
                    sb.append(System.lineSeparator());
                    edit.addChild(new InsertEdit(lastOffset, sb.toString()));
                }
            }
        }
    }

    /**
     * The whole translation, including any newlines, replaces the tag's description on the tag's
     * line. firstPart is true, so addReplace does not widen the edit over a preceding space.
     */
    protected void translateTagDescription(TagPart part, String translation)
    {
        INode node = lines.get(part.getLineNumber());
        addReplace(node, part.getDescriptionOffset(), part.getDescription(), translation, true);        
    }

    /**
     * Replaces original, which starts at partOffset within the line node, only if it fits inside
     * the node. For a node at 100 of length 20, a part at 15 with length 8 would end at 123, past
     * 120, so nothing is done. The replaced length is the smaller of the original's length and the
     * node's length.
     */
    protected void addReplace(INode bslNode, int partOffset, String original, String replace, boolean firstPart)
    {
        int offset = bslNode.getOffset();
        int length = bslNode.getLength();
        if (offset + length < offset + partOffset + original.length())
            return;
        if (original.length() < length)
            length = original.length();
        String nodeText = bslNode.getText().replace("//", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        // For a part that is not first, the edit is widened one character to the left when
        // original is preceded by a space, so an emptied part does not leave its separating space
        // behind. This step is skipped when the line's text equals or starts with original.
        if (!firstPart && !nodeText.equals(original) && !nodeText.startsWith(original))
        {
            int index = nodeText.indexOf(original);
            if (index > 0 && nodeText.charAt(index - 1) == ' ')
            {
                length += 1;
                partOffset -= 1;
            }
        }
        String newReplace = replace;
        // Restores the original's leading "- " marker, leading space and trailing space when the
        // translation lacks them; for example, original "Имя " with translation "Name" becomes
        // "Name ". This is not done for one-character originals or for empty replacements.
        if (original.length() > 1 && replace.length() > 0)
        {
            if (original.startsWith("- ") //$NON-NLS-1$
                && (replace.trim().length() < 1 || !replace.trim().substring(0, 1).equals("-"))) //$NON-NLS-1$
                newReplace = "- " + newReplace; //$NON-NLS-1$
            if (original.startsWith(" ") && !replace.substring(0, 1).equals(" ")) //$NON-NLS-1$ //$NON-NLS-2$
                newReplace = " " + newReplace; //$NON-NLS-1$
            if (original.endsWith(" ") && !replace.substring(replace.length() - 1).equals(" ")) //$NON-NLS-1$ //$NON-NLS-2$
                newReplace = newReplace + " "; //$NON-NLS-1$
        }
        if (!original.equals(newReplace))
        {
            try
            {
                // Overlapping edits make addChild throw MalformedTreeException. The edit is then
                // dropped and logged with the context's URI, and processing continues.
                edit.addChild(new ReplaceEdit(offset + partOffset, length, newReplace));
            }
            catch (MalformedTreeException e)
            {
                String message = MessageFormat.format("Cannot translate string literal: {0}", EcoreUtil.getURI(context)); //$NON-NLS-1$
                BslPlugin.log(BslPlugin.createErrorStatus(message, e));
            }
            if (BslPlugin.getDefault().isDebugging())
                System.out.println(original + " = " + newReplace); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns false for any root that is not a BslDocumentationComment, including null.
     */
    protected static boolean isMethodDescription(Object rootObject)
    {
        if (rootObject instanceof BslDocumentationComment)
        {
            if (((BslDocumentationComment)rootObject).getMethod() != null)
                return true;
            return false;
        }
        return false;
    }
    
    /**
     * Adds a replacement of source's length at an absolute document offset, unless replace is
     * empty or equal to source. When the problem logger is present and lines is non-empty, it is
     * called on every call, even when no edit is made, with the comment's last line node.
     */
    private void addReplaceIfNotEmpty(int offset, String source, String replace, Object contex)
    {
        if (StringUtils.isNotEmpty(replace) && !source.equals(replace))
            edit.addChild(new ReplaceEdit(offset, source.length(), replace));
        if (problemLogger != null)
            if (!lines.isEmpty())
            	problemLogger.logDocComment(offset, source, replace, contex, lines.get(lines.size() - 1));
    }

    /**
     * Swaps a section header keyword, the slice of the line text of header-keyword length starting
     * at the section offset, for the terms provider's form in the project's script variant. A line
     * node with a negative offset is skipped. No language or variant flag is checked here; the
     * edit depends only on the provider returning a non-empty value.
     */
    private void replaceHeaderKeyword(Parent parent, Section section)
    {
        INode node = lines.get(section.getLineNumber());
        if (node.getOffset() < 0)
            return;
        String keyword = node.getText().substring(section.getOffset(),
            section.getOffset() + section.getHeaderKeywordLength());
        boolean isRussian = this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
        String newKeyword = this.internalizeCommentTermsProvider.getInternalizeEnumValue(keyword, isRussian);
        if (StringUtils.isNotEmpty(newKeyword))
            edit.addChild(new ReplaceEdit(node.getOffset() + section.getOffset(), section.getHeaderKeywordLength(), newKeyword));
    }

	/**
	 * Runs only for a default-language change. The field is matched case-insensitively to a formal
	 * parameter of method. Its translation comes from ModelNameTranslationCache, keyed by the
	 * parameter's URI, with a provider that yields eObjectReplaceProvider's value or, if that is
	 * null, the parameter name. A field with no matching parameter is left unchanged.
	 */
	private void replaceParameter(FieldDefinition field)
	{
		if (!isChangeDefaultLanguage())
	    	return;
	    String name = field.getName();
		Optional<FormalParam> param = method.getFormalParams().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
		if (param.isPresent())
		{
			URI objectUri = EcoreUtil.getURI(param.get());
			Provider<String> provider = () -> {
				FormalParam object = param.get();
				return Optional.ofNullable(eObjectReplaceProvider.apply(object)).orElse(object.getName());
			};
			ModelNameTranslationCache cache = this.translationProvider.getCache(ModelNameTranslationCache.class);
			String translation = cache.getTranslation(objectUri, provider);
			INode node = lines.get(field.getLineNumber());	
            addReplaceIfNotEmpty(node.getOffset() + field.getNameOffset(), name, translation, field);
		}
	}

    /**
     * For a script-variant change of a deprecated comment, rewrites the deprecation keyword of the
     * first non-empty text part into the project's variant. The keyword length is that of
     * Устарела. when the text starts with it, and that of Deprecated. otherwise. The edit starts
     * three characters into the comment's line node, the length of "//" plus one.
     */
    private void replaceDeprecation(BslDocumentationComment comment)
    {
        if (!isChangeScriptVariant() || !comment.isDeprecated())
            return;
        Description description = comment.getDescription();
        List<IDescriptionPart> parts = description.getParts();
        for (IDescriptionPart part : parts)
        {
            if (part instanceof TextPart && !((TextPart)part).getText().isEmpty())
            {
                boolean isRussian = this.translationProvider.getProject().getScriptVariant()
                    .equals(ScriptVariant.RUSSIAN);
                String keyword = ((TextPart)part).getText().substring(0,
                    ((TextPart)part).getText().toLowerCase().startsWith("Устарела.".toLowerCase()) //$NON-NLS-1$
                        ? "Устарела.".length() : "Deprecated.".length()); //$NON-NLS-1$ //$NON-NLS-2$
                String newKeyword = isRussian ? "Устарела." //$NON-NLS-1$
                    : "Deprecated.";
                INode node = lines.get(comment.getLineNumber());
                int offset = "//".length() + "\n".length() + node.getOffset(); //$NON-NLS-1$
                addReplaceIfNotEmpty(offset, keyword, newKeyword, comment);
                break;
            }
        }
    }

    /**
     * Builds a feature key from the context's key, the tag-name feature name, the tag name and the
     * feature name again. It then asks for the stored default-language translation under the
     * resulting value's context key. A name that StringUtils.isNotWord rejects is flagged as
     * computed. The first occurrence of the name from the tag's offset is replaced, and the tag
     * parameters are handled next.
     */
    private void replaceTags(Parent parent, TagPart tagPart)
    {
        String name = tagPart.getTagName();
        TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
        IFile file = this.resourceLookup.getPlatformResource(context);
        boolean computedValue = StringUtils.isNotWord(name);

        FeatureKey commonFeatureKeyPreffix = featureKeyProvider.getKey(context)
            .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME.getName()).append(name);

        FeatureKey featureKey = commonFeatureKeyPreffix
            .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME.getName());

        PersistableFeatureValue featureValue = new PersistableFeatureValue(file, featureKey,
            BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME, name, computedValue, false, true);

        featureValue.getLocalStrings().put(language.getLanguageCode(), name);

        String translation = this.translationProvider.getStoredTranslation(featureValue.getContextKey(), language);

        if (StringUtils.isNotEmpty(translation))
        {
            INode node = lines.get(tagPart.getLineNumber());
            int offset = node.getText().indexOf(name, tagPart.getOffset());
            if (offset != -1)
                addReplaceIfNotEmpty(node.getOffset() + offset, name, translation, tagPart);
        }

        replaceTagParams(tagPart, language, file);
    }

    /**
     * Uses the same key scheme with the tag-parameter feature. Each parameter is looked up and
     * replaced on its own, at the first occurrence of its text at or after the tag's offset.
     */
    private void replaceTagParams(TagPart object, TranslateLanguage language, IFile file)
    {
        List<String> parameters = object.getParameters();
        for (String param : parameters)
        {
            boolean computedValue = StringUtils.isNotWord(param);

            FeatureKey commonFeatureKeyPreffix = featureKeyProvider.getKey(context)
                .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM.getName())
                .append(param);

            FeatureKey featureKey = commonFeatureKeyPreffix
                .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM.getName());

            PersistableFeatureValue featureValue = new PersistableFeatureValue(file, featureKey,
                BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM, param, computedValue, false, true);

            String translation = this.translationProvider.getStoredTranslation(featureValue.getContextKey(), language);

            if (StringUtils.isNotEmpty(translation))
            {
                INode node = lines.get(object.getLineNumber());
                int offset = node.getText().indexOf(param, object.getOffset());
                if (offset != -1)
                    addReplaceIfNotEmpty(node.getOffset() + offset, param, translation, object);
            }
        }
    }

    /**
     * Only of and из are swapped, to the word of the project's script variant. keywordText may
     * carry surrounding spaces, so shift adds the keyword's position within it: for " of "
     * starting at 12, the edit starts at 13 in the line.
     */
    private void addReplaceKeyword(TypeDefinition typeDef, INode node, String keywordText, int keywordStartOffset)
    {
        String keyword = keywordText.trim();
        if ("of".equalsIgnoreCase(keyword) || "из".equalsIgnoreCase(keyword)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            boolean isRussian = this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
            String newKeyword = isRussian ? "из" : "of"; //$NON-NLS-1$ //$NON-NLS-2$
            int shift = keywordText.indexOf(keyword);
            int offset = node.getOffset() + keywordStartOffset + shift;
            addReplaceIfNotEmpty(offset, keyword, newKeyword, typeDef);
        }
    }
    
    /**
     * Registered as the add action. Does nothing unless the default language or the script variant
     * is changing. Otherwise it passes descriptions, fields and tags to their typed overloads and
     * ignores every other object.
     */
    private void doProcessTranslatable(Object object, FeatureValue fv)
    {
        if (!isChangeDefaultLanguage() && !isChangeScriptVariant())
        	return;
        if (object instanceof Description)
            doProcessTranslatable((Description)object, fv);
        else if (object instanceof FieldDefinition)
            doProcessTranslatable((FieldDefinition)object, fv);
        else if (object instanceof TagPart)
            doProcessTranslatable((TagPart)object, fv);
    }

    /**
     * Translates a field name in a method's comment through BslDerivedPropertyCache, keyed by
     * module URI, method name and the name's offset from the method start. Nothing is done without
     * a method. The provider yields the stored default-language translation, or the unquoted name
     * when there is none.
     */
    private void doProcessTranslatable(FieldDefinition object, FeatureValue fv)
    {
        if (this.method == null)
            return;
        BslDerivedPropertyCache cache = this.translationProvider.getCache(BslDerivedPropertyCache.class);
        String content = object.getName();
        String name;
        // A quoted name is looked up without its quotes; they are added back below if the
        // translation has none.
        if (content.startsWith("\"") && content.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
            name = content.substring(1, content.length() - 1);
        else
            name = content;
        Provider<String> provider = () -> {
            TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
            String translation = this.translationProvider.getStoredTranslation(fv.getContextKey(), language);
            Optional<String> value = Optional.ofNullable(translation);
            return value.orElse(name);
        };
        INode node = lines.get(object.getLineNumber());
        ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(this.method);
        // Offset relative to the method's node. A line at 1200 in a method starting at 1000, with
        // the name at 12 in the line, gives 212, which stays the same when text before the method
        // shifts.
        int localOffset = node.getOffset() - methodNode.getTotalOffset() + object.getNameOffset();
        URI uri = EcoreUtil.getURI(this.module);
        // For a computed value, a non-empty stored CONTEXT-type translation is put into the cache
        // first, so the lookup below can return it.
        if (fv.isComputedValue())
        {
            TranslateLanguage language = this.translationProvider.getProject().getDefaultLanguage();
            String translation = this.translationProvider.getStoredTranslation(fv.getContextKey(), language,
                Type.CONTEXT);
            if (StringUtils.isNotEmpty(translation))
                cache.putTranslation(uri.toString(), method.getName(), localOffset, translation);
        }
        String translation = cache.getTranslation(uri, method.getName(), localOffset, provider);
        if (!StringUtils.isNullOrEmpty(translation) && !name.equals(translation))
        {
            // A quoted source name keeps its quotes only when the translation has neither a
            // leading nor a trailing quote.
            if (content.startsWith("\"") && content.endsWith("\"") && !translation.startsWith("\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                && !translation.endsWith("\"")) //$NON-NLS-1$
                translation = "\"" + translation + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            addReplaceIfNotEmpty(node.getOffset() + object.getNameOffset(), content, translation, object);
        }
    }

    /**
     * Tests run from the most specific type: MdObject, context method, parameter and property come
     * before the dually named and plain named cases. Anything else is handed to
     * eObjectReplaceProvider.
     */
    private String getReplaceText(EObject object)
	{
        if (object instanceof MdObject)
            return getReplaceText((MdObject)object);
        else if (object instanceof BslContextDefMethod)
            return getReplaceText((BslContextDefMethod)object);
        else if (object instanceof Parameter)
            return getReplaceText((Parameter)object);
        else if (object instanceof Property)
            return getReplaceText((Property)object);
        else if (object instanceof DuallyNamedElement)
            return getReplaceText((DuallyNamedElement)object);
        else if (object instanceof NamedElement)
            return getReplaceText((NamedElement)object);
        return this.eObjectReplaceProvider.apply(object);
    }
	
	private String getReplaceText(MdObject object)
	{
		URI objectUri = EcoreUtil.getURI(object);
		Provider<String> provider = () -> Optional.ofNullable(eObjectReplaceProvider.apply(object)).orElse(object.getName());
		ModelNameTranslationCache cache = this.translationProvider.getCache(ModelNameTranslationCache.class);
		return cache.getTranslation(objectUri, provider);
	}

	/**
	 * Cached under the method's source URI rather than its own EMF URI.
	 */
	private String getReplaceText(BslContextDefMethod object)
	{
		URI objectUri = object.getSourceUri();
		Provider<String> provider = () -> Optional.ofNullable(eObjectReplaceProvider.apply(object))
			.orElse(object.getName());
		ModelNameTranslationCache cache = this.translationProvider.getCache(ModelNameTranslationCache.class);
		return cache.getTranslation(objectUri, provider);
	}

	private String getReplaceText(Parameter object)
    {
        URI objectUri = EcoreUtil.getURI(object);
        Provider<String> provider = () -> Optional.ofNullable(eObjectReplaceProvider.apply(object)).orElse(object.getName());
        ModelNameTranslationCache cache = this.translationProvider.getCache(ModelNameTranslationCache.class);
        return cache.getTranslation(objectUri, provider);
    }

    /**
     * A derived property with a source is translated as that source, through the general dispatch.
     * Otherwise the property is handled as a dually named element.
     */
    private String getReplaceText(Property object)
    {
        if (object instanceof DerivedProperty && ((DerivedProperty)object).getSource() != null)
            return getReplaceText((EObject)((DerivedProperty)object).getSource());
        
        return getReplaceText((DuallyNamedElement)object);
    }
    
    /**
     * When the English and Russian names match ignoring case, the cached model-name translation is
     * used. Otherwise the name for the project's script variant is taken as is. A two-segment
     * dotted name then has its last segment translated.
     */
    private String getReplaceText(DuallyNamedElement object)
    {
        String translation;
        if (object.getName().equalsIgnoreCase(object.getNameRu()))
            translation = getReplaceText((NamedElement)object);
        else
        {
            boolean isRu = this.translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
            translation = isRu ? object.getNameRu() : object.getName();
            String[] parts = translation.split("\\."); //$NON-NLS-1$
            if (parts.length == 2)
                translation = translateLastSegment(parts, object);
        }
        return translation;
    }

    /**
     * Replaces the last segment with the translated name of the nearest containing MdObject, when
     * the segment is not blank and differs from it. For example, Catalog.Items with a container
     * translated as Goods becomes Catalog.Goods. parts is changed in place; without a container
     * the name is returned unchanged.
     */
    private String translateLastSegment(String[] parts, DuallyNamedElement object)
    {
        String lastSegment = parts[parts.length - 1];
        MdObject mdObject = EcoreUtil2.getContainerOfType(object, MdObject.class);
        if (mdObject != null)
        {
            String replace = getReplaceText(mdObject);
            if (!StringUtils.isBlank(lastSegment) && !lastSegment.equals(replace))
                parts[parts.length - 1] = replace;
        }
        return String.join(".", parts); //$NON-NLS-1$
    }
    
    private String getReplaceText(NamedElement object)
    {
        URI objectUri = EcoreUtil.getURI(object);
        Provider<String> provider = () -> Optional.ofNullable(eObjectReplaceProvider.apply(object)).orElse(object.getName());
        ModelNameTranslationCache cache = this.translationProvider.getCache(ModelNameTranslationCache.class);
        return cache.getTranslation(objectUri, provider);
    }
    
    
    /**
     * Both flags are read from the project on each call rather than stored.
     */
    private boolean isChangeDefaultLanguage()
    {
    	return this.translationProvider.getProject().isChangeDefaultLanguage();
    }

    private boolean isChangeScriptVariant()
    {
        return this.translationProvider.getProject().isChangeScriptVariant();
    }
}
