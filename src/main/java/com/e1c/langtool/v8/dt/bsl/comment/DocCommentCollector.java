/*
 * Turns one BSL documentation comment into translatable feature values and passes each, with the
 * model object it came from, to the add action. The inherited processor walks the comment and
 * calls the generic doProcess with a Parent chain. Description parts are joined into one string,
 * and tag parts are split off into separate tag description, tag name and tag parameter values.
 * Field definition names become their own values, flagged as computed when they resolve to real
 * properties of a function's returned types. Instances must come from create, because the injected
 * fields stay null until injectMembers runs.
 */
package com.e1c.langtool.v8.dt.bsl.comment;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TagPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.model.ReturnStatement;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.translator.BslDocCommentParser;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

@SuppressWarnings("restriction")
public class DocCommentCollector
    extends DocCommentProcessor
    implements FeatureValueCollector
{
    /**
     * Builds the per-context key prefix used for tag values; description and field values use
     * featureKeyPreffix instead.
     */
    @Inject
    protected ITranslationFeatureKeyProvider featureKeyProvider;

    /**
     * Decides whether a description or field definition is collected and gives its key relative to
     * the comment.
     */
    @Inject
    private DocCommentKeyComputer keyComputer;

    /**
     * Used to find the project for preferences and the default language, and to resolve link
     * parts.
     */
    @Inject
    private IV8ProjectManager v8ProjectManager;

    /**
     * Computes the types of each return expression in getFunctionReturnTypes.
     */
    @Inject
    private TypesComputer typesComputer;

    /**
     * Lists the properties of the current types at each named step of getFieldPropertyByOrder.
     */
    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

    /**
     * Only consulted by removeLeadingDash, to tell whether the comment's return types are
     * incorrect.
     */
    @Inject
    private BslDocCommentParser bslDocCommentParser;

    /**
     * Its enableTagPartInDocComment setting decides whether tag parts stay tags or are turned back
     * into text.
     */
    @Inject
    private BslPreferences preferences;

    /** The type computation context. */
    protected final BmOperationContext typeComputationContext;
    /**
     * Stored on every value this collector creates.
     */
    private final IFile file;
    /**
     * Prepended to description and field name keys; tag keys are built from featureKeyProvider
     * instead.
     */
    private final FeatureKey featureKeyPreffix;
    /**
     * Supplies the collect model type filter and whether empty descriptions are still emitted.
     */
    private final ICollectingParameters parameters;
    /**
     * Receives the source model object and its value; subclasses can swap it with setAddAction.
     */
    private BiConsumer<Object, FeatureValue> addAction;
    /**
     * Owner of the comment; only when it is a Function can field names be marked as computed.
     */
    private final EObject context;
    /**
     * Cached on first use by getDefaultLanguageCode.
     */
    private String defaultLanguageCode;
    /**
     * Null until getFunctionReturnTypes first runs; it then holds the return types for the rest of
     * this collector's life.
     */
    private List<TypeItem> functionReturnTypes;
    
    /** The scope provider. */
    private final IScopeProvider scopeProvider;

    /**
     * Object, file and prefix are checked here and parameters in the constructor; any null fails
     * before injection.
     */
    public static DocCommentCollector create(IFile file, FeatureKey featureKeyPreffix, BslDocumentationComment object,
        ICollectingParameters parameters, BiConsumer<Object, FeatureValue> addAction, EObject context,
        BmOperationContext typeComputationContext)
    {
        Assert.isNotNull(object, "Object cannot be null");
        Assert.isNotNull(file, "file cannot be null"); //$NON-NLS-1$
        Assert.isNotNull(featureKeyPreffix, "featureKeyPreffix cannot be null"); //$NON-NLS-1$
        DocCommentCollector collector = new DocCommentCollector(file, featureKeyPreffix, object, parameters, addAction, context, typeComputationContext);
        // Field injection happens after construction, so nothing may be processed before this
        // line.
        BslPlugin.getDefault().getInjector().injectMembers(collector);
        return collector;
    }

    /**
     * The scope provider comes from the Xtext service provider registered for the bsl extension,
     * and isRealLink uses it to resolve link parts.
     */
    protected DocCommentCollector(IFile file, FeatureKey featureKeyPreffix, Object rootObject,
        ICollectingParameters parameters, BiConsumer<Object, FeatureValue> addAction, EObject context,
        BmOperationContext typeComputationContext)
    {
        super(rootObject);
        this.file = file;
        this.featureKeyPreffix = featureKeyPreffix;
        Assert.isLegal(parameters != null, "Parameters cannot be null."); //$NON-NLS-1$
        this.parameters = parameters;
        this.addAction = addAction;
        this.context = context;
        IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*." + "bsl")); //$NON-NLS-1$ //$NON-NLS-2$
        this.scopeProvider = rsp.get(IScopeProvider.class);
        this.typeComputationContext = typeComputationContext;
    }

    protected void setAddAction(BiConsumer<Object, FeatureValue> addAction)
    {
        this.addAction = addAction;
    }

    /**
     * Handles only descriptions and field definitions. A field definition whose direct parent is a
     * parameters section is ignored, so parameter names are never collected as field names.
     */
    @Override
    protected <T> void doProcess(Parent parent, T object, Class<T> clazz)
    {
        if (object == null)
        {
            return;
        }
        if (!isSupported(object))
        {
            return;
        }
        if (object instanceof BslDocumentationComment.Description)
        {
            doProcess(parent, (BslDocumentationComment.Description)object);
        }
        else if (object instanceof TypeSection.FieldDefinition
            && !(parent.getCurrent() instanceof BslDocumentationComment.ParametersSection))
        {
            doProcess(parent, (TypeSection.FieldDefinition)object);
        }
    }

    private boolean isSupported(Object object)
    {
        if (!(object instanceof BslDocumentationComment.Description)
            && !(object instanceof TypeSection.FieldDefinition))
        {
            return false;
        }
        return true;
    }

    /**
     * Steps: compute the key, optionally flatten tags into text, join the parts, collect tags,
     * then emit the description value if it passes the empty and model type filters.
     */
    @SuppressWarnings("nls")
    protected void doProcess(Parent parent, BslDocumentationComment.Description object)
    {
        if (object.getParts().isEmpty() || !keyComputer.isSupported(object))
        {
            return;
        }
        FeatureKey key = keyComputer.getFeatureKey(parent, object);
        if (key != null)
        {
            // The description feature name is appended, so a null or empty key from keyComputer
            // stops the method before any parsing.
            key = key.append(BslCommentFeatureSettings.Literals.DOC_COMMENT__DESCRIPTION.getName());
        }
        if (key == null || key.isEmpty())
        {
            return;
        }
        
        IV8Project project = this.v8ProjectManager.getProject(this.context);
        // With tag parts disabled the comment's own part list is rewritten, so the loop below sees
        // former tags as plain text.
        if (!this.preferences.getTranslatorProperties(project.getProject()).isEnableTagPartInDocComment())
        {
            this.replaceTagParts(object);
        }
        
        StringBuilder sb = new StringBuilder();
        List<TagPart> tagParts = new ArrayList<>();
        int currentLine = 0;
        boolean realLinkBefore = false;
        // currentLine holds the line of the last part that was not skipped, and realLinkBefore
        // holds whether that part was a link resolving to something.
        that_part: for (IDescriptionPart part : object.getParts())
        {
            if (part instanceof TextPart)
            {
                // A dash-only first part is dropped. Its line is not recorded either, because
                // continue skips the currentLine update.
                if (isSkipTextPart(object, (TextPart)part))
                {
                    realLinkBefore = false;
                    continue that_part;
                }
                if (sb.length() > 0 && (realLinkBefore || part.getLineNumber() > currentLine))
                {
                    sb.append("\n");
                }
                else if (!realLinkBefore && sb.length() > 0)
                {
                    sb.append(" ");
                }
                String text = ((TextPart)part).getText();
                text = BslUtils.getTextWithoutSplashes(text);
                text = this.removeLeadingDash(object, part, text);
                text = this.removeDeprecated(text);
                if (!text.isEmpty())
                {
                    sb.append(text);
                }
                realLinkBefore = false;
            }
            else if (part instanceof LinkPart)
            {
                LinkPart link = (LinkPart)part;
                // Links that resolve, or that start with http, are left out of the text. Other
                // links keep their initial content, and one on a later line gets a newline and
                // then a space before it.
                realLinkBefore = isRealLink(link);
                if (!realLinkBefore && sb.length() > 0 && currentLine < part.getLineNumber())
                {
                    sb.append("\n");
                }
                if (!realLinkBefore)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(" ");
                    }
                    sb.append(link.getInitialContent());
                }
            }
            else if (part instanceof TagPart)
            {
                // Tags are kept aside and never written into the description text.
                tagParts.add((TagPart)part);
            }
            currentLine = part.getLineNumber();
        }

        String featureValue = sb.toString();
        boolean computedValue = StringUtils.isNotWord(featureValue);

        if (!tagParts.isEmpty())
        {
            // Tags are collected before the empty and model type checks below, so they are emitted
            // even when the description text is empty. keyComputer is asked again for the key
            // without the description suffix.
            collectTags(keyComputer.getFeatureKey(parent, object), tagParts, computedValue);
        }

        if (sb.length() == 0 && !parameters.isCollectEmptyValue())
        {
           return;
        }

        // The description is never emitted when its computed flag does not fit the collect model
        // type.
        if (!TranslationUtils.isValidValueForCollectModelType(computedValue, false, false,
            this.parameters.getCollectModelType()))
        {
           return;
        }
        FeatureKey featureKey = featureKeyPreffix.append(key);
        FeatureValue fv = new PersistableFeatureValue(file, featureKey, BslCommentFeatureSettings.Literals.DOC_COMMENT__DESCRIPTION,
            featureValue, computedValue);
        fv.getLocalStrings().put(getDefaultLanguageCode(), featureValue);
        addAction.accept(object, fv);
    }

    /**
     * Returns true for blank text, and for the first part when it starts with "- " and is blank
     * once every "- " is removed. For example, "- - " at index 0 is skipped, while "- Sum" or "- "
     * at index 1 is kept.
     */
    protected boolean isSkipTextPart(BslDocumentationComment.Description object, TextPart part)
    {
        String text = part.getText();
        if (!StringUtils.isBlank(text) && (!text.startsWith("- ") 
            || object.getParts().indexOf(part) != 0 || !StringUtils.isBlank(text.replace("- ", ""))))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Emits the field's name as a value when keyComputer supports the field and gives a non-empty
     * key; the key ends with the field definition name feature.
     */
    @SuppressWarnings("nls")
    protected void doProcess(Parent parent, TypeSection.FieldDefinition object)
    {
        if (!StringUtils.isNullOrEmpty(object.getName()) && keyComputer.isSupported(object))
        {
            FeatureKey key = keyComputer.getFeatureKey(parent, object);
            if (key != null)
            {
                key = key.append(BslCommentFeatureSettings.Literals.FIELD_DEFINITION__NAME.getName());
            }
            if (key != null && !key.isEmpty())
            {
                String featureValue = object.getName();
                // A quoted name such as "\"Total\"" is stored as Total.
                if (featureValue.startsWith("\"") && featureValue.endsWith("\""))
                {
                    featureValue = featureValue.substring(1, featureValue.length() - 1);
                }
                FeatureKey featureKey = featureKeyPreffix.append(key);
                // The model type filter is applied to the computed flag, which depends on whether
                // the field resolves to actual properties.
                boolean computedValue = isComputedValue(parent, object);
                if (!TranslationUtils.isValidValueForCollectModelType(computedValue, false, false,
                    this.parameters.getCollectModelType()))
                {
                    return;
                }
                FeatureValue fv = new PersistableFeatureValue(file, featureKey, BslCommentFeatureSettings.Literals.FIELD_DEFINITION__NAME,
                    featureValue, computedValue);
                fv.getLocalStrings().put(getDefaultLanguageCode(), featureValue);
                addAction.accept(object, fv);
            }
        }
    }

    /**
     * Treats a link as real if it starts with http or if any of its parts resolves to a model
     * object. Parts are tried from the last one back, and the first hit ends the search.
     */
    protected boolean isRealLink(LinkPart link)
    {
        if (link.getLinkText().startsWith("http"))
        {
            return true;
        }
        for (int i = link.getPartsWithOffset().size() - 1; i > -1; i--)
        {
            EObject obj = link.getActualObjectForPart(i, this.scopeProvider, this.context, this.v8ProjectManager, this.typeComputationContext);
            if (obj != null)
            {
                return true;
            }
        }
        return false;
    }

    protected boolean isComputedValue(Parent parent, TypeSection.FieldDefinition object)
    {
        // если в множестве есть найденное свойство значит вычисялмое
        return !getFieldProperty(parent, object).isEmpty();
    }

    /**
     * Поиск свойства по иерархии описания документирующего комментария к возвращаемому значению.
     *
     * @param parent в которой находится свойство, тип свойства которого описан в документирующем
     *        комментарии
     * @param object с описанием свойства типа, возвращаемого оператором <b>RETURN </b>
     * @return найденные свойства, если существуют
     */
    protected Collection<Property> getFieldProperty(Parent parent, TypeSection.FieldDefinition object)
    {
        // Only a Function context with a known parent is searched; fields outside a return section
        // give an empty chain and so no properties.
        if (context instanceof Function && parent != null)
        {
            List<Pair<String, String>> typeFieldOrder = getFunctionReturnTypeFieldOrder(parent, object);
            // поиск только для свойств возвращаемого значения функции
            if (typeFieldOrder.isEmpty())
            {
                return Collections.emptyList();
            }
            Function func = (Function)context;
            List<TypeItem> funcTypes = getFunctionReturnTypes();
            return getFieldPropertyByOrder(typeFieldOrder, funcTypes, func.eResource());
        }
        return Collections.emptyList();
    }

    /**
     * Walks the chain from the outermost type inward, starting with the function's return types;
     * type names match case-insensitively against either the Russian or the English name. The
     * result is the properties found at the last named step, or empty when the types run out or a
     * type name is null.
     */
    protected Collection<Property> getFieldPropertyByOrder(List<Pair<String, String>> typeFieldOrder,
        List<TypeItem> types, Resource res)
    {
        List<TypeItem> currentTypes = types;
        List<Property> properties = null;
        // для каждого опрелделнного типа в цепочке собираются свойства
        for (Pair<String, String> typeFiled : typeFieldOrder)
        {
            if (currentTypes.isEmpty() || typeFiled.getFirst() == null)
            {
                return Collections.emptyList();
            }
            String typeName = typeFiled.getFirst();
            // A pair with no field marks a collection step: the current types become the element
            // types of the matching collection types, and properties is left as it was.
            if (typeFiled.getSecond() == null)
            {
                currentTypes = currentTypes.stream()
                .filter(t -> {
                    return t instanceof Type && (typeName.equalsIgnoreCase(McoreUtil.getTypeNameRu(t))
                        || typeName.equalsIgnoreCase(McoreUtil.getTypeName(t)))
                    && ((Type)t).getCollectionElementTypes() != null
                    && ((Type)t).getCollectionElementTypes().allTypes() != null;
                }).map(Type.class::cast)
                .flatMap(t -> t.getCollectionElementTypes().allTypes().stream())
                .collect(Collectors.toList());
                continue;
            }
            // For a named step, the properties named by the field are taken from types named by
            // the pair, and their types become the input to the next step.
            properties = this.dynamicFeatureAccessComputer.getAllProperties(currentTypes, res).stream()
                .filter(pair -> {
                    return typeName.equalsIgnoreCase(McoreUtil.getTypeNameRu(pair.getSecond()))
                    || typeName.equalsIgnoreCase(McoreUtil.getTypeName(pair.getSecond()));
                }).flatMap(p -> p.getFirst().stream()).filter(p -> {
                    return (typeFiled.getSecond().equalsIgnoreCase(p.getNameRu())
                        || typeFiled.getSecond().equalsIgnoreCase(p.getName()));
                }).collect(Collectors.toList());
            currentTypes = properties.stream().flatMap(p -> p.getTypes().stream()).collect(Collectors.toList());
        }
        return properties != null ? properties : Collections.emptyList();
    }

    /**
     * Возвращает цепочку наименований полей и типов.
     *
     * @param currentParent для которого нужно получить цепочку наименований, не <code>null</code>
     * @param object описание текущего поля типа из документирующего комментария
     * @return список пар, типов и полей сгруппированных по определению документирующего комментария
     */
    // если тип описанный типом прямо в комментрии, то значение столбца с полем будет пустым
    protected List<Pair<String, String>> getFunctionReturnTypeFieldOrder(Parent currentParent,
        TypeSection.FieldDefinition object)
    {
        // Goes up the Parent chain, pairing each type definition with the field just passed below
        // it, or with null when that field does not belong to it. For example, if the chain upward
        // is Structure owning Name, Array, field Items, Structure owning Items, then the return
        // section, the result is [(Structure, Items), (Array, null), (Structure, Name)].
        List<Pair<String, String>> result = new ArrayList<>();
        TypeSection.FieldDefinition field = object;
        // собираем имена типов и имена свойств для каждого типа
        for (Parent parent = currentParent; parent != null; parent = parent.getParent())
        {
            if (parent.getCurrent() instanceof TypeSection.TypeDefinition)
            {
                TypeSection.TypeDefinition typeDefinition = (TypeSection.TypeDefinition)parent.getCurrent();
                // описание свойства типа находится в описании типа
                if (field != null && !typeDefinition.getFieldDefinitionExtension().contains(field))
                {
                    // The pending field is dropped when this type does not own it, so the pair
                    // becomes a collection step.
                    field = null;
                }
                String typeName = typeDefinition.getTypeName();
                if (field != null)
                {
                    Pair<String, String> pair = Tuples.create(typeName, field.getName());
                    result.add(pair);
                    // Clearing the field means any enclosing type definition reached without a new
                    // field becomes a collection step.
                    field = null;
                }
                else
                {
                    Pair<String, String> pair = Tuples.create(typeName, null);
                    result.add(pair);
                }
            }
            else if (parent.getCurrent() instanceof TypeSection.FieldDefinition)
            {
                field = (TypeSection.FieldDefinition)parent.getCurrent();
            }
            else if (parent.getCurrent() instanceof TypeSection)
            {
                // пока неизвестно как вести себя в ситуации когда не задан тип при ключевом слове
                // Тип в
                // коменрарии
            }
            else if (parent.getCurrent() instanceof BslDocumentationComment.ReturnSection)
            {
                // Pairs were gathered from the innermost level outward and are reversed so that
                // the walk starts from the function's return value.
                Collections.reverse(result);
                return result;
            }
        }
        // Without a return section among the ancestors, the field is not part of a return value
        // description.
        return Collections.emptyList();
    }

    /**
     * @return the typeComputationContext
     */
    protected BmOperationContext getTypeComputationContext()
    {
        return this.typeComputationContext;
    }

    /**
     * Возвращает типы значений, возвращаемых функцией.
     *
     * @return types, not {@code null}
     */
    private List<TypeItem> getFunctionReturnTypes()
    {
        // Concatenates the computed types of every return statement's expression in the function's
        // environments; duplicates are kept.
        if (functionReturnTypes == null)
        {
            if (context instanceof Function)
            {
                Function func = (Function)context;
                functionReturnTypes = func.allStatements().stream()
                    .filter(ReturnStatement.class::isInstance)
                    .map(ReturnStatement.class::cast)
                    .flatMap(s -> typesComputer.computeTypes(s.getExpression(), func.environments()).stream())
                    .collect(Collectors.toList());
            }
            else
            {
                functionReturnTypes = Collections.emptyList();
            }
        }
        return functionReturnTypes;
    }

    /**
     * Собирает описание, имя и параметры каждого тега.
     */
    private void collectTags(FeatureKey key, List<TagPart> tagParts, boolean computedValue)
    {
        // Every tag produces its description, name and parameter values with the same base key and
        // computed flag as the description.
        for (TagPart tagPart : tagParts)
        {
            collectTagDescription(key, tagPart, computedValue);
            collectTagName(key, tagPart, computedValue);
            collectTagParams(key, tagPart, computedValue);
        }
    }

    @SuppressWarnings("nls")
    private void collectTagDescription(FeatureKey key, TagPart tagPart, boolean computedValue)
    {
        // Only this tag helper passes false as the third filter argument; name and parameter
        // values pass true.
        if (!TranslationUtils.isValidValueForCollectModelType(computedValue, false, false,
            this.parameters.getCollectModelType()))
        {
            return;
        }
        if (tagPart.getDescription().isBlank())
        {
            return;
        }
        // An empty base key gets a feature name appended, so the full key never ends in an empty
        // suffix.
        if (key.isEmpty())
        {
            key = key.append(BslCommentFeatureSettings.Literals.DOC_COMMENT__DESCRIPTION.getName());
        }
        String description = tagPart.getDescription();
        // The tag's own text is part of the key, so equal tag descriptions in the same context map
        // to the same key.
        FeatureKey commonFeatureKeyPreffix = featureKeyProvider.getKey(context).append(description);
        FeatureKey featureKey = commonFeatureKeyPreffix.append(key);
        FeatureValue featureValue = new PersistableFeatureValue(file, featureKey, BslCommentFeatureSettings.Literals.DOC_COMMENT__DESCRIPTION,
            description, computedValue, false, false);
        featureValue.getLocalStrings().put(getDefaultLanguageCode(), description);
        addAction.accept(tagPart, featureValue);
    }

    @SuppressWarnings("nls")
    private void collectTagName(FeatureKey key, TagPart tagPart, boolean computedValue)
    {
        if (!TranslationUtils.isValidValueForCollectModelType(computedValue, false, true,
            this.parameters.getCollectModelType()))
        {
            return;
        }
        if (tagPart.getTagName().isBlank())
        {
            return;
        }
        if (key.isEmpty())
        {
            key = key.append(BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME.getName());
        }
        String name = tagPart.getTagName();
        // The key is the context key, then the tag name feature, then the name, then the base key.
        FeatureKey commonFeatureKeyPreffix = featureKeyProvider.getKey(context)
            .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME.getName())
            .append(name);
        FeatureKey featureKey = commonFeatureKeyPreffix.append(key);
        FeatureValue featureValue = new PersistableFeatureValue(file, featureKey, BslCommentFeatureSettings.Literals.COMMENT__TAG_NAME,
            name, computedValue, false, true);
        featureValue.getLocalStrings().put(getDefaultLanguageCode(), name);
        addAction.accept(tagPart, featureValue);
    }

    @SuppressWarnings("nls")
    private void collectTagParams(FeatureKey key, TagPart tagPart, boolean computedValue)
    {
        if (!TranslationUtils.isValidValueForCollectModelType(computedValue, false, true,
            this.parameters.getCollectModelType()))
        {
            return;
        }
        // The key suffix is settled once before the loop, and every parameter shares it.
        if (key.isEmpty())
        {
            key = key.append(BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM.getName());
        }
        List<String> params = tagPart.getParameters();
        // Each non-blank parameter becomes its own value, keyed by the context, the tag parameter
        // feature and the parameter text.
        for (String param : params)
        {
            if (StringUtils.isBlank(param))
            {
                continue;
            }
            FeatureKey commonFeatureKeyPreffix = featureKeyProvider.getKey(context)
                .append(BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM.getName()).append(param);
            FeatureKey featureKey = commonFeatureKeyPreffix.append(key);
            FeatureValue featureValue = new PersistableFeatureValue(file, featureKey, BslCommentFeatureSettings.Literals.COMMENT__TAG_PARAM,
                param, computedValue, false, true);
            featureValue.getLocalStrings().put(getDefaultLanguageCode(), param);
            addAction.accept(tagPart, featureValue);
        }
    }
    
    /**
     * True only when the root object is a documentation comment attached to a method.
     */
    private boolean isMethodDescription()
    {
        if (this.rootObject instanceof BslDocumentationComment
            && ((BslDocumentationComment)this.rootObject).getMethod() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Drops one leading dash and the spaces around it from the first part only, for example "  -
     * Returns sum" becomes "Returns sum". Text starting with "--" is kept. Stripping is also
     * skipped when the comment has a return section with no types or when the parser reports
     * incorrect return types.
     */
    private String removeLeadingDash(BslDocumentationComment.Description object, IDescriptionPart part, String text)
    {
        boolean hasIncorrectTypes = false;
        boolean isTypesEmpty = false;
        // For a description whose parent is not a documentation comment, both flags stay false and
        // the dash is stripped.
        if (object.getParent() instanceof BslDocumentationComment)
        {
            BslDocumentationComment docComment = (BslDocumentationComment)object.getParent();
            hasIncorrectTypes = this.bslDocCommentParser.isCommentHasIncorrectReturnTypes(docComment, this.context);
            isTypesEmpty = docComment.getReturnSection() != null
                && docComment.getReturnSection().getReturnTypes().isEmpty();
        }
        if (object.getParts().indexOf(part) == 0
            && !text.stripLeading().startsWith("--")
            && text.stripLeading().startsWith("-")
            && !isTypesEmpty && !hasIncorrectTypes)
        {
            text = text.stripLeading().substring(1).stripLeading();
        }
        return text;
    }
    
    /**
     * Applies only to method comments. replace removes every occurrence of the marker, not just
     * the leading one, so "Deprecated. Use Sum" becomes " Use Sum" with its leading space kept.
     */
    private String removeDeprecated(String text)
    {
        if (text.startsWith("Deprecated.") && this.isMethodDescription())
        {
            text = text.replace("Deprecated.", "");
        }
        if (text.startsWith("Устарела.") && this.isMethodDescription())
        {
            text = text.replace("Устарела.", "");
        }
        return text;
    }

    /**
     * Resolved from the context's project once, then reused for every value's local strings.
     */
    private String getDefaultLanguageCode()
    {
        if (this.defaultLanguageCode == null)
        {
            this.defaultLanguageCode = FeaturesCollectorUtil.getDefaultLanguageCode(this.context, this.v8ProjectManager);
        }
        return this.defaultLanguageCode;
    }
    
    /**
     * Each tag is replaced by a text part with the tag's line, offset and full content.
     * Replacements are written back to the same indices, so the part order and count do not
     * change.
     */
    private void replaceTagParts(BslDocumentationComment.Description object)
    {
        Map<Integer, IDescriptionPart> newParts = new HashMap<>();
        for (int i = 0; i < object.getParts().size(); i++)
        {
            IDescriptionPart part = object.getParts().get(i);
            if (part instanceof TagPart)
            {
                TagPart castPart = (TagPart)part;
                newParts.put(i, new TextPart(castPart.getParent(), castPart.getLineNumber(),
                    castPart.getOffset(), castPart.getContent()));
            }
        }
        newParts.entrySet().stream().forEach(entry -> {
            object.getParts().set(entry.getKey().intValue(), entry.getValue());
        });
    }
}
