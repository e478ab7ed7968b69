/*
 * Collects translatable strings and documentation comments from a BSL module model and passes each
 * resulting feature value, with its owner object, to a caller-supplied add action. process opens
 * one read-only BM transaction and runs the inherited processing inside it; doProcess overrides
 * the per-object step. doProcess filters objects by the collecting parameters, then sends
 * unresolved call targets to collectUnknownMethod, string literals to typed or default literal
 * collectors, and comments of modules, methods, regions, statements and explicit variables to
 * DocCommentCollector. The processedNode set of comment start lines is shared by the
 * collectComments variants, so a comment claimed by one owner can be skipped by another, which
 * makes the order of processing matter. The context, default language, resource file and comment
 * format are computed on first use and cached for the collector's lifetime.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.model.Block;
import com._1c.g5.v8.dt.bsl.model.DeclareStatement;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.ExplicitVariable;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.ForEachStatement;
import com._1c.g5.v8.dt.bsl.model.ForToStatement;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.ImplicitVariable;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Label;
import com._1c.g5.v8.dt.bsl.model.Literal;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.scoping.BslCachedScopeProvider;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.typesystem.util.TypeSystemUtil;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.settings.ModelValueProviderExtension;
import com.e1c.langtool.v8.dt.bsl.comment.DocCommentCollector;
import com.e1c.langtool.v8.dt.bsl.stringliteral.DefaultStringLiteralCollector;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralFeatureValueCollector;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralRegistry;
import com.e1c.langtool.v8.dt.bsl.translator.BslDocCommentParser;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.settings.DtFeatureSettings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Instances keep per-run state (cached context, claimed comment lines, block variables) tied to
 * the rootObject given at construction, so each root object needs its own collector.
 */
@SuppressWarnings("restriction")
public class BslFeaturesCollector extends ModuleProcessor implements FeatureValueCollector{

    @Inject
    private IFeatureSettingsService settingsService;
    /**
     * Gives the base feature keys of modules, methods, regions and variables; comment keys are
     * built from these by appending segments such as "Comment".
     */
    @Inject
    private ITranslationFeatureKeyProvider featureKeyProvider;
    @Inject
    private IFeatureValueCollectingService collectingService;
    /**
     * Only handed on to the CollectingContext built by getContext.
     */
    @Inject
    private IComputedNameService computedNameService;
    /**
     * Resolves the project and platform file of the root object, used for the transaction,
     * preferences, context and markers.
     */
    @Inject
    private IResourceLookup resourceLookup;
    /**
     * Returns the documentation comment nodes attached to an object; used for method headers,
     * explicit variable parents, statements and regions.
     */
    @Inject
    private BslMultiLineCommentDocumentationProvider commentProvider;
    /**
     * Supplies the project's comment-format setting and the loaded environments used by
     * isUnknownMethod.
     */
    @Inject
    private BslPreferences bslPreferences;
    @Inject
    private IV8ProjectManager v8ProjectManager;
    /**
     * Computes the content types of a string literal, which select the typed collectors in
     * doProcess(StringLiteral).
     */
    @Inject
    private IStringLiteralTypeComputer stringLiteralTypeComputer;
    @Inject
    private TypedStringLiteralRegistry typedStringLiteralRegistry;
    /**
     * Fallback for literals that no typed collector claims.
     */
    @Inject
    private DefaultStringLiteralCollector defaultStringLiteralCollector;
    /**
     * Used only by isUnknownMethod to look up what a dynamic access resolves to.
     */
    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;
    @Inject
    private INamingService namingService;
    /**
     * Together with namingService it builds the BmOperationContext inside the read-only task.
     */
    @Inject
    private IBmModelManager bmModelManager;

    /**
     * Parses comment node groups into documentation comments and builds variable feature keys for
     * statement comments.
     */
    @Inject
    private BslDocCommentParser bslDocCommentParser;

    /**
     * Decides what is collected: interface strings (string literals only), model strings (code
     * objects and comments), empty values, the language list and the model type.
     */
    private final ICollectingParameters parameters;
    /**
     * Receives every collected value; each DocCommentCollector created here gets the same action.
     */
    private final BiConsumer<Object, FeatureValue> addAction;

    private String defaultLanguageCode;
    private CollectingContext context;
    private IFile resourceFile;
    /**
     * Boxed so that null means the preference has not been read yet.
     */
    private Boolean oldCommentFormat;

    /**
     * Start lines of comment leaves already emitted or claimed, plus start lines of methods and
     * variables seen by the module pass. Because it is keyed by line, two comment groups starting
     * on the same line count as one.
     */
    private final Set<Integer> processedNode = new ConcurrentSkipListSet<>();
    /**
     * Stays null until process starts the read-only task; every DocCommentCollector created during
     * the traversal receives the context of that one transaction.
     */
    private BmOperationContext bmOperationContext;

    /**
     * Handed to the doc comment parser each time a variable feature key is built, so the same map
     * is shared by all statement comments of the run.
     */
    private final Map<Variable, Block> blockVariables = new HashMap<>();

    /**
     *
     * @param object                  - instance of EObject
     * @param parameters              - collecting parameters
     *
     * @param addAction               - action that often used for adding the result of operation
     * @return FeatureValueCollector object
     */
    public static BslFeaturesCollector create(EObject object, ICollectingParameters parameters,
            BiConsumer<Object, FeatureValue> addAction) {
        // A null object fails here, before construction or injection.
        Assert.isNotNull(object, "Object cannot be null");
        BslFeaturesCollector collector = new BslFeaturesCollector(object, parameters, addAction);
        // Injection comes after the constructor has run, so the constructor may use only
        // parameters and the superclass, never an injected field.
        BslPlugin.getDefault().getInjector().injectMembers(collector);
        return collector;
    }

    public BslFeaturesCollector(EObject object, ICollectingParameters parameters,
            BiConsumer<Object, FeatureValue> addAction) {
        super(object);
        Assert.isLegal(parameters != null, "Parameters cannot be null."); //$NON-NLS-1$
        this.parameters = parameters;
        // Both superclass switches follow the model-strings flag, so a run that collects only
        // interface strings turns them off.
        setDeepAnalysis(parameters.isCollectModelStrings());
        setWaitDerivedDataComputation(parameters.isCollectModelStrings());
        this.addAction = addAction;
    }

    /**
     * Runs the whole collection, then the clean-up steps, inside the same read-only BM task; the
     * monitor is passed to the inherited processing.
     */
    @Override
    public void process(IProgressMonitor monitor) {
        IProject project = resourceLookup.getProject(rootObject);

        // bmOperationContext must exist before super.process, because DocCommentCollector
        // instances created during the traversal receive it.
        bmModelManager.executeReadOnlyTask(project, trx -> {

            bmOperationContext = new BmOperationContext(namingService, bmModelManager, trx);
            super.process(monitor);

            // After the traversal, the scopes cached for this module are cleared through the scope
            // provider taken from the service registry for the *.bsl extension; other root objects
            // skip this step.
            if (rootObject instanceof Module) {
                IResourceServiceProvider resourceServiceProvider = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*.bsl"));
                BslCachedScopeProvider cache = resourceServiceProvider.get(BslCachedScopeProvider.class);
                cache.clearScopes((Module) rootObject);
            }
            // Markers are removed after collection and only when the root object maps to a
            // platform file.
            IFile file = getResourceFile();
            if (file != null) {
                try {
                    // Only this plug-in's own markers are removed; markers of other tools, such as
                    // validation errors, stay on the file. A failure is logged, not rethrown.
                    file.deleteMarkers(BslPlugin.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
                } catch (CoreException e) {
                    BslPlugin.log(BslPlugin.createErrorStatus("Error while removing BSL markers.", e));
                }
            }
            // The task has no result; it is used only for the transaction.
            return null;
        });
    }

    /**
     * Returns early for null or unsupported objects, then runs independent stages on the same
     * object: feature collection or unknown-method collection, string literal or method-header
     * collection, a parameter's default literal, and comment collection.
     */
    @Override
    protected <T extends EObject> void doProcess(T object, Class<T> clazz) {
        if (object == null) {
            return;
        }

        if (!isSupported(object)) {
            return;
        }

        boolean isUnknownMethod = false;

        // Only a DynamicFeatureAccess can be an unknown method; when it is, the generic feature
        // collection is replaced, not supplemented.
        if (object instanceof DynamicFeatureAccess) {
            isUnknownMethod = isUnknownMethod((DynamicFeatureAccess) object, getContext());
        }

        if (isUnknownMethod) {
            collectUnknownMethod((DynamicFeatureAccess) object, isUnknownMethod);
        } else {
            FeaturesCollectorUtil.collectFeatures(object, getContext(), getMonitor());
        }

        if (object instanceof StringLiteral) {
            doProcess((StringLiteral) object);
        } else if (object instanceof Method && parameters.isCollectModelStrings()) {

            List<INode> comments = commentProvider.getDocumentationNodes(object);
            if (!comments.isEmpty()) {
                // Lines are trimmed, so each later substring on them starts at the comment's
                // slashes.
                List<String> lines = comments.stream().map(node -> node.getText().trim()).collect(Collectors.toList());

                // For deprecated methods the leading deprecation marker is cut before template
                // parsing, so it does not end up in the collected description.
                if (BslCommentUtils.isDeprecated((Method) object)) {
                    skipDeprecatedWord(lines);
                }
                BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(lines, (Method) object,
                        isOldCommentFormat());
                FeatureKey featureKeyPreffix = featureKeyProvider.getKey(object);
                DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKeyPreffix, comment,
                        parameters, addAction, object, bmOperationContext);
                collector.process(SubMonitor.convert(getMonitor()));
            }
        }

        // A parameter's string default value goes through the same literal collectors as any other
        // string literal.
        if (object instanceof FormalParam) {
            Literal defaultValue = ((FormalParam) object).getDefaultValue();
            if (defaultValue instanceof StringLiteral) {
                doProcess((StringLiteral) defaultValue);
            }
        }

        // Of the Variable kinds only ExplicitVariable has a handler here; other variables pass
        // needCollectComments but get no comment collection in this branch.
        if (needCollectComments(object) && parameters.isCollectModelStrings()) {

            if (object instanceof Module) {
                collectComments((Module) object);
            } else if (object instanceof Method) {
                collectComments((Method) object);
            } else if (object instanceof RegionPreprocessor) {
                collectComments((RegionPreprocessor) object);
            } else if (object instanceof SimpleStatement) {
                collectComments((SimpleStatement) object);
            } else if (object instanceof ExplicitVariable) {
                collectComments((ExplicitVariable) object);
            }

        }
    }

    /**
     * Emits one feature value per applicable setting for a call target that resolves to nothing,
     * each built with the unknown-method flag set.
     */
    private void collectUnknownMethod(DynamicFeatureAccess object, boolean isUnknownMethod) {

        if (!isUnknownMethod) {
            return;
        }

        // Both flags on takes all settings, one flag takes that kind, and neither leaves the list
        // empty, so nothing is emitted.
        List<EFeatureSettings> settings = Lists.newArrayList();
        if (getContext().getParameters().isCollectModelStrings()
                && getContext().getParameters().isCollectInterfaceStrings()) {
            settings = getContext().getSettingsService().allSettingsByObject(object);
        } else if (getContext().getParameters().isCollectModelStrings()) {
            settings = getContext().getSettingsService().getModelSettings(object);
        } else if (getContext().getParameters().isCollectInterfaceStrings()) {
            settings = getContext().getSettingsService().getInterfaceSettings(object);
        }

        IFile file = getContext().getResourceFile();

        for (EFeatureSettings featureSettings : settings) {
            Map<String, String> nls = FeaturesCollectorUtil.getLocalStrings(object, featureSettings,
                    getContext().getDefaultLanguageCode());

            // Model settings that provide values read them from the object; otherwise the
            // default-language entry of the local strings is used.
            String value = null;
            if (featureSettings.isModel() && featureSettings instanceof ModelValueProviderExtension) {
                value = ((ModelValueProviderExtension) featureSettings).getValue(object);
            } else {
                value = nls.get(getContext().getDefaultLanguageCode());
            }
            // The default language is taken out so hasValue counts only other languages, and is
            // put back below with the chosen value. Example: default "ru", nls {ru: "", en:
            // "Text"}: value is blank but en remains, so the value is kept.
            nls.remove(getContext().getDefaultLanguageCode());

            boolean hasValue = (!StringUtils.isBlank(value) || !nls.isEmpty());
            if (!getContext().getParameters().isCollectEmptyValue() && !hasValue) {
                continue;
            }

            // The value is never computed here; the check and the value below both receive
            // computed=false and unknown=the flag.
            boolean isComputedValue = false;
            if (!TranslationUtils.isValidValueForCollectModelType(isComputedValue, isUnknownMethod, false,
                    getContext().getParameters().getCollectModelType())) {
                continue;
            }

            EFeatureSettings currentSettings = featureSettings;

            // A camel-case value uses the camel-case settings when they are defined, while the
            // feature key below is still derived from the original settings.
            if (featureSettings instanceof DtFeatureSettings
                    && ((DtFeatureSettings) featureSettings).getCamelCaseByContent() instanceof EFeatureSettings
                    && StringUtils.isCamelCase(value)) {
                currentSettings = (EFeatureSettings) ((DtFeatureSettings) featureSettings).getCamelCaseByContent();
            }

            FeatureKey featureKey = getContext().getFeatureKeyProvider().getFeatureKey(object, featureSettings);

            FeatureValue featureValue = new PersistableFeatureValue(file, featureKey, currentSettings, value,
                    isComputedValue, isUnknownMethod, false);

            // Restoring the default entry with the final value puts the provider's value into the
            // local strings as well.
            nls.put(getContext().getDefaultLanguageCode(), value);
            FeaturesCollectorUtil.fillLocalStrings(featureValue.getLocalStrings(), nls,
                    getContext().getParameters().getLanguages());

            getContext().getAddAction().accept(object, featureValue);
        }

    }

    /**
     * Only the first line that starts with "//" and has non-empty text after the slashes is
     * examined, and the loop returns after it whether or not it matched. A case-insensitive match
     * on "Deprecated." or the second, escaped prefix cuts that prefix; example: text "Deprecated.
     * Use X" turns the line into "//" followed by " Use X".
     */
    private void skipDeprecatedWord(List<String> lines) {
        for (int j = 0; j < lines.size(); j++) {
            String text = lines.get(j).trim();
            if (text.startsWith("//")) {
                int start = "//".length();
                text = BslUtils.getTextWithoutSplashes(text);
                if (!text.isEmpty()) {
                    String subStart = lines.get(j).substring(0, start);
                    if (text.toLowerCase().startsWith("Deprecated.".toLowerCase())) {
                        String line = subStart + text.substring(text.toLowerCase().indexOf("Deprecated.".toLowerCase())
                                + "Deprecated.".length());
                        lines.set(j, line);
                    } else if (text.toLowerCase().startsWith("\u0423\u0441\u0442\u0430\u0440\u0435\u043b\u0430.".toLowerCase())) {
                        String line = subStart + text.substring(text.toLowerCase().indexOf("\u0423\u0441\u0442\u0430\u0440\u0435\u043b\u0430.".toLowerCase())
                                + "\u0423\u0441\u0442\u0430\u0440\u0435\u043b\u0430.".length());
                        lines.set(j, line);
                    }
                    return;
                }
            }
        }

    }

    /**
     * Same object kinds as the model branch of isSupported, without dynamic accesses, labels and
     * string literals.
     */
    private boolean needCollectComments(EObject object) {
        if (object instanceof Module || object instanceof Method || object instanceof Variable || object instanceof RegionPreprocessor
                || object instanceof SimpleStatement) {
            return true;
        }

        return false;
    }

    /**
     * Entry point for collecting context of string literal
     *
     * @param object - string literal
     */
    private void doProcess(StringLiteral object) {
        Collection<LiteralType> types = stringLiteralTypeComputer.computeTypes(object);
        Collection<TypedStringLiteralFeatureValueCollector> collectors = typedStringLiteralRegistry.getFeatureValueCollectors(object, types);
        for (TypedStringLiteralFeatureValueCollector collector : collectors) {
            if (getMonitor().isCanceled()) {
                return;
            }
            collector.collect(object, getContext(), getMonitor());
        }
        if (collectors.isEmpty() && defaultStringLiteralCollector.isSupport(object, types)) {
            defaultStringLiteralCollector.collect(object, getContext(), getMonitor());
        }
    }

    /**
     * Built once; it captures the default language code and resource file at the first call.
     */
    private CollectingContext getContext() {
        if (context == null) {
            context = new CollectingContext(parameters, collectingService, settingsService, featureKeyProvider,
                    computedNameService, getDefaultLanguageCode(), addAction, getResourceFile());
        }
        return context;
    }

    /**
     * Interface-only runs accept only string literals; model runs accept the listed code objects.
     * Example: with only interface strings on, a Method is rejected, so doProcess returns before
     * reading any of its comments.
     */
    private <T extends EObject> boolean isSupported(T object) {
        if ((parameters.isCollectInterfaceStrings() && object instanceof StringLiteral)
                || (parameters.isCollectModelStrings() && (object instanceof Module || object instanceof Method
                        || object instanceof Variable || object instanceof RegionPreprocessor
                        || object instanceof DynamicFeatureAccess || object instanceof Label || object instanceof StringLiteral
                        || object instanceof SimpleStatement))) {
            return true;
        }
        return false;
    }

    private String getDefaultLanguageCode() {
        if (defaultLanguageCode == null) {
            defaultLanguageCode = FeaturesCollectorUtil.getDefaultLanguageCode(rootObject, v8ProjectManager);
        }
        return defaultLanguageCode;
    }

    /**
     * When the inherited monitor is null a new NullProgressMonitor is returned on each call, so
     * callers can test isCanceled without a null check.
     */
    protected IProgressMonitor getMonitor() {
        return monitor == null ? new NullProgressMonitor() : monitor;
    }

    /**
     * A null lookup result is not cached, so the lookup is repeated on the next call.
     */
    private IFile getResourceFile() {
        if (resourceFile == null) {
            resourceFile = resourceLookup.getPlatformResource(rootObject);
        }
        return resourceFile;
    }

    /**
     * Read once per collector from the project's preferences and reused by every comment parse.
     */
    private boolean isOldCommentFormat() {
        if (oldCommentFormat == null) {
            IProject project = resourceLookup.getProject(rootObject);
            oldCommentFormat = bslPreferences
                    .getDocumentCommentProperties(project).oldCommentFormat();
        }
        return oldCommentFormat;
    }

    /**
     * First pass: reads the leading hidden leaves; the first group of comment leaves ended by a
     * non-comment leaf containing a line break is the module header, collected under the module
     * key, and skipBefore moves past it. Second pass: groups the remaining comments, skipping
     * methods, variables and region contents, and collects each group under the module key plus
     * "Comment".
     */
    private void collectComments(Module object) {
        FeatureKey featureKeyPreffix = featureKeyProvider.getKey(object);

        ICompositeNode node = NodeModelUtils.getNode(object);
        int skipBefore = node.getTotalOffset();
        if (node.hasChildren()) {

            List<INode> comments = new ArrayList<>();
            for (ILeafNode child : node.getLeafNodes()) {
                if (getMonitor().isCanceled()) {
                    return;
                }
                // Code before any terminated comment group means the module has no header.
                if (!child.isHidden()) {
                    comments.clear();
                    break;
                }
                if (BslCommentUtils.isCommentNode(child)) {
                    comments.add(child);
                } else if (!comments.isEmpty() && child.getText().indexOf('\n') != -1) {
                    BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
                    DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKeyPreffix, comment,
                            parameters, addAction, object, bmOperationContext);
                    collector.process(SubMonitor.convert(getMonitor()));
                    skipBefore = child.getOffset();
                    break;
                }
            }

        }

        featureKeyPreffix = featureKeyPreffix.append("Comment");
        List<List<INode>> allComments = new ArrayList<>();

        List<INode> found = new ArrayList<>();
        for (ILeafNode leafNode : node.getLeafNodes()) {
            if (leafNode.getOffset() < skipBefore) { // пропускаем уже обработанные узлы
                continue;
            }
            if (leafNode.isHidden() && BslCommentUtils.isCommentNode(leafNode)) {
                found.add(leafNode);
            } else if (!found.isEmpty() && leafNode.getText().indexOf('\n') != -1) {
                allComments.add(found);
                found = new ArrayList<>();
            } else {
                found = new ArrayList<>();
                if (!leafNode.isHidden()) {
                    EObject actualObject = NodeModelUtils.findActualSemanticObjectFor(leafNode);
                    // Methods and variables are left to their own collectors: the scan jumps past
                    // their whole node and their start line is recorded as claimed.
                    if (actualObject instanceof Method || actualObject instanceof Variable) {
                        ICompositeNode actualNode = NodeModelUtils.findActualNodeFor(actualObject);
                        skipBefore = actualNode.getTotalEndOffset();
                        processedNode.add(actualNode.getStartLine());
                    }
                    // A region's contents are skipped up to the item after it, or to the end of
                    // the module when there is none, since collectComments(RegionPreprocessor)
                    // handles them.
                    if (actualObject instanceof RegionPreprocessor) {
                        INode nodeItem = NodeModelUtils.findActualNodeFor(((RegionPreprocessor) actualObject).getItemAfter());
                        if (nodeItem != null) {
                            skipBefore = nodeItem.getTotalOffset();
                        } else {
                            skipBefore = node.getTotalEndOffset();
                        }
                    }
                }
            }
        }
        // A group still open at the end of the module is kept.
        if (!found.isEmpty()) {
            allComments.add(found);
        }

        for (List<INode> comments : allComments) {

            // A group is skipped only when every one of its start lines was already claimed.
            if (!comments.isEmpty()
                    && !processedNode.containsAll(comments.stream().map(INode::getStartLine).collect(Collectors.toList()))) {
                BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
                FeatureKey featureKey = featureKeyPreffix.append(BslUtils.getFeatrueKeyPreffix(comment));
                DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKey, comment, parameters,
                        addAction, object, bmOperationContext);
                collector.process(SubMonitor.convert(getMonitor()));
            }

        }
    }

    /**
     * Collects two comments for an explicit variable, both under the variable's key: the
     * documentation comment above its declaring statement, unless all its lines are claimed, and
     * the multi-line comment that follows the declaration inside its block. A variable with no
     * matching parent, block or block node yields nothing.
     */
    private void collectComments(ExplicitVariable object) {

        EObject parent = getVariableParent(object);
        if (parent == null) {
            return;
        }

        Block block = EcoreUtil2.getContainerOfType(parent, Block.class);
        if (block == null) {
            return;
        }
        INode blockNode = NodeModelUtils.findActualNodeFor(block);
        if (blockNode == null) {
            return;
        }
        FeatureKey featureKeyPreffix = featureKeyProvider.getKey(object);

        List<INode> comments = commentProvider.getDocumentationNodes(parent);
        if (!comments.isEmpty()
                && !processedNode.containsAll(comments.stream().map(INode::getStartLine).collect(Collectors.toList()))) {
            BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
            DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKeyPreffix, comment,
                    parameters, addAction, object, bmOperationContext);
            collector.process(SubMonitor.convert(getMonitor()));
        }

        List<String> commentContent = BslUtils.collectMultilineCommentAfterObject(parent, blockNode);
        if (commentContent.isEmpty()) {
            return;
        }

        // If the parser's at-symbol check passes, the returns section is removed before template
        // parsing.
        if (bslDocCommentParser.isCommentStartsWithAtSymbol(commentContent, 1)) {
            bslDocCommentParser.removeReturnsStatement(commentContent);
        }

        BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(commentContent, isOldCommentFormat());
        if (comment == null) {
            return;
        }

        // When the parsed return types do not fit the variable, the description is restored from
        // the raw lines.
        if (bslDocCommentParser.isCommentHasIncorrectReturnTypes(comment, object)) {
            bslDocCommentParser.restoreCommentDescription(comment, commentContent);
        }

        DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKeyPreffix, comment, parameters,
                addAction, object, bmOperationContext);
        collector.process(SubMonitor.convert(getMonitor()));
    }

    /**
     * Groups the comment leaves inside the method node, from its offset (which leaves out the
     * node's leading hidden leaves) to its end, and collects each group under the method key plus
     * "Comment" and an optional segment from the comment.
     */
    private void collectComments(Method object) {

        ICompositeNode node = NodeModelUtils.getNode(object);
        if (node == null) {
            return;
        }

        FeatureKey featureKeyPreffix = featureKeyProvider.getKey(object).append("Comment");

        List<List<INode>> allComments = new ArrayList<>();
        List<INode> found = new ArrayList<>();

        int skipBefore = node.getOffset();
        int until = node.getEndOffset();

        for (ILeafNode leafNode : node.getLeafNodes()) {

            if (leafNode.getOffset() < skipBefore) { // пропускаем уже обработанные узлы
                continue;
            }

            if (leafNode.getOffset() >= until) { // далее идут элементы после метода
                break;
            }

            if (leafNode.isHidden() && BslCommentUtils.isCommentNode(leafNode)) {
                found.add(leafNode);
            } else if (!found.isEmpty() && (!leafNode.isHidden() || leafNode.getText().indexOf('\n') != -1)) {
                allComments.add(found);
                found = new ArrayList<>();
            }
        }

        if (!found.isEmpty()) {
            allComments.add(found);
        }

        for (List<INode> comments : allComments) {
            // A group that is the trailing comment of a variable is left for that variable's
            // collector.
            if (variableHasCommentContent(comments)) {
                continue;
            }
            // Lines are claimed before collection so later module, region or statement passes can
            // skip them.
            comments.forEach(n -> processedNode.add(n.getStartLine()));
            BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
            String keyPreffix = BslUtils.getFeatrueKeyPreffix(comment);
            // An empty segment keeps the plain "Comment" key.
            FeatureKey featureKey = keyPreffix.isEmpty() ? featureKeyPreffix : featureKeyPreffix.append(keyPreffix);
            DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKey, comment, parameters,
                    addAction, object, bmOperationContext);
            collector.process(SubMonitor.convert(getMonitor()));
        }

    }

    /**
     * True when the group's first comment is tied to a variable and matches the comment content
     * found after that variable's parent in its block; when that content exists but differs, the
     * first line is claimed and false is returned.
     */
    private boolean variableHasCommentContent(List<INode> comments) {
        ILeafNode leafNode = (ILeafNode) comments.get(0);
        Variable variable = BslUtils.getCommentNodeVariable(leafNode);
        String originalComment = comments.get(0).getText();

        if (!comments.isEmpty() && variable != null) {
            List<String> content = findVariableCommentContent(comments, variable);
            EObject parent = getVariableParent(variable);
            if (content != null && !content.isEmpty()) {
                Block block = EcoreUtil2.getContainerOfType(parent, Block.class);
                if (block != null) {
                    INode blockNode = NodeModelUtils.findActualNodeFor(block);
                    if (blockNode != null) {
                        List<String> commentContent = TypeSystemUtil.getCommentAfterObject(parent, blockNode, isOldCommentFormat());
                        if (isSameComment(originalComment, commentContent)) {
                            return true;
                        }
                        processedNode.add(comments.get(0).getStartLine());
                    }
                }
            }

        }
        return false;
    }

    /**
     * Compares the second content line with the trimmed original text; fewer than two lines means
     * no match. In the old format a trailing dash is cut first, example: "Counter -" becomes
     * "Counter" before comparing.
     */
    private boolean isSameComment(String originalComment, List<String> commentContent) {
        boolean sameComment = false;
        String dashSymbol = "-";
        if (commentContent.size() > 1) {
            String variableComment = commentContent.get(1);
            int dashIndex = variableComment.trim().lastIndexOf(dashSymbol);
            if (isOldCommentFormat() && variableComment.trim().endsWith(dashSymbol)
                    && dashIndex != -1) {
                variableComment = variableComment.substring(0, dashIndex).trim();
            }
            sameComment = variableComment.equals(originalComment.trim());

        }
        return sameComment;
    }

    /**
     * Collects comments of an assignment or call statement whose left side leads to an implicit
     * variable, with keys built by the parser from the statement, variable, block variables and a
     * segment from the comment.
     */
    private void collectComments(SimpleStatement statement) {

        ImplicitVariable variable = getStatementVariable(statement);
        if (variable == null) {
            return;
        }

        EObject parent = getVariableParent(variable);
        Block block = EcoreUtil2.getContainerOfType(parent, Block.class);
        if (block == null) {
            return;
        }
        INode blockNode = NodeModelUtils.findActualNodeFor(block);
        if (blockNode == null) {
            return;
        }
        // When no comment follows the statement in its block, the method returns here, so the
        // documentation comment above the statement is collected only when a trailing comment also
        // exists.
        List<String> commentContent = BslUtils.collectMultilineCommentAfterObject(statement, blockNode);
        if (commentContent.isEmpty()) {
            return;
        }

        List<INode> comments = commentProvider.getDocumentationNodes(statement);
        if (!comments.isEmpty()
                && !processedNode.containsAll(comments.stream().map(INode::getStartLine).collect(Collectors.toList()))) {
            BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
            String keyPreffix = BslUtils.getFeatrueKeyPreffix(comment);
            FeatureKey featureKey = bslDocCommentParser.getVariableFeatureKey(statement, variable, blockVariables, keyPreffix);
            DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKey, comment, parameters,
                    addAction, statement, bmOperationContext);
            collector.process(SubMonitor.convert(getMonitor()));
        }

        commentContent = BslUtils.collectMultilineCommentAfterObject(statement, blockNode);
        if (commentContent.isEmpty()) {
            return;
        }

        // Same handling as for explicit variables: the returns section is removed after a passing
        // at-symbol check, and the description is restored when return types do not fit the
        // statement.
        if (bslDocCommentParser.isCommentStartsWithAtSymbol(commentContent, 1)) {
            bslDocCommentParser.removeReturnsStatement(commentContent);
        }

        BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(commentContent, isOldCommentFormat());
        if (comment == null) {
            return;
        }

        if (bslDocCommentParser.isCommentHasIncorrectReturnTypes(comment, statement)) {
            bslDocCommentParser.restoreCommentDescription(comment, commentContent);
        }

        String keyPreffix = BslUtils.getFeatrueKeyPreffix(comment);
        FeatureKey featureKey = bslDocCommentParser.getVariableFeatureKey(statement, variable, blockVariables, keyPreffix);

        DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKey, comment, parameters,
                addAction, statement, bmOperationContext);
        collector.process(SubMonitor.convert(getMonitor()));
    }

    /**
     * Walks the left side down to its leading static access and returns its implicit variable,
     * falling back to the first feature entry that is one. Example: "Obj.Field.Sub = 1" goes Sub
     * to Field to Obj, returning Obj's variable.
     */
    private ImplicitVariable getStatementVariable(SimpleStatement statement) {
        ImplicitVariable variable = null;
        Expression left = statement.getLeft();

        // For a call statement such as "Obj.M()" the method access is followed instead; a plain
        // call "M()" stays an Invocation and yields null.
        if (left instanceof Invocation) {
            Invocation invocation = (Invocation) left;
            EObject parent = invocation.eContainer();
            if (parent instanceof SimpleStatement) {
                FeatureAccess featureAccess = invocation.getMethodAccess();
                if (featureAccess instanceof DynamicFeatureAccess) {
                    left = getStaticFeatureAccess((DynamicFeatureAccess) featureAccess);
                }
            }
        }

        Expression source = left;
        if (source instanceof DynamicFeatureAccess) {
            DynamicFeatureAccess access = (DynamicFeatureAccess) source;
            source = getStaticFeatureAccess(access);
        }

        if (!(source instanceof StaticFeatureAccess)) {
            return variable;
        }

        StaticFeatureAccess feature = (StaticFeatureAccess) source;

        variable = feature.getImplicitVariable();
        if (variable == null) {
            variable = feature.getFeatureEntries().stream().filter(e -> e.getFeature() instanceof ImplicitVariable)
                    .map(f -> ((ImplicitVariable) f.getFeature())).findFirst().orElse(null);
        }

        return variable;
    }

    /**
     * Recurses through the source chain of dynamic accesses; any other source, such as a call
     * result in "F().X", yields null.
     */
    private StaticFeatureAccess getStaticFeatureAccess(DynamicFeatureAccess dfa) {

        Expression source = dfa.getSource();
        if (source instanceof DynamicFeatureAccess) {
            return getStaticFeatureAccess((DynamicFeatureAccess) source);
        } else if (source instanceof StaticFeatureAccess) {
            return (StaticFeatureAccess) source;
        }
        return null;
    }

    /**
     * Climbs from the variable itself through its containers and returns the first statement or
     * static access of the listed kinds; reaching a Method first, or the top, returns null.
     */
    private EObject getVariableParent(Variable object) {
        EObject e = object;
        while (e != null) {
            if (e instanceof ForEachStatement || e instanceof DeclareStatement || e instanceof ForToStatement
                    || e instanceof StaticFeatureAccess || e instanceof SimpleStatement) {
                return e;
            }
            if (e instanceof Method) {
                return null;
            }
            e = e.eContainer();
        }
        return null;
    }

    /**
     * Regions inside a method are skipped entirely. Otherwise it collects the documentation
     * comment above the region under the region key, then groups comments between the region's
     * start and the item after it, or the region's end, under the region key plus "Comment".
     */
    private void collectComments(RegionPreprocessor region) {

        Method method = EcoreUtil2.getContainerOfType(region, Method.class);
        if (method != null) {
            return;
        }

        FeatureKey featureKeyPreffix = featureKeyProvider.getKey(region);
        List<INode> nodes = commentProvider.getDocumentationNodes(region);
        if (!nodes.isEmpty()
                && !processedNode.containsAll(nodes.stream().map(INode::getStartLine).collect(Collectors.toList()))) {
            BslDocumentationComment comment = bslDocCommentParser.parse(nodes, isOldCommentFormat());
            DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKeyPreffix, comment, parameters,
                    addAction, region, bmOperationContext);
            collector.process(SubMonitor.convert(getMonitor()));
        }

        featureKeyPreffix = featureKeyPreffix.append("Comment");

        ICompositeNode node = NodeModelUtils.getNode(region);
        if (node == null) {
            return;
        }

        int skipBefore = node.getOffset();
        INode nodeItem = NodeModelUtils.findActualNodeFor(region.getItemAfter());
        int until;
        if (nodeItem != null) {
            until = nodeItem.getTotalOffset();
        } else {
            until = node.getTotalEndOffset();
        }

        List<List<INode>> allComments = new ArrayList<>();
        List<INode> found = new ArrayList<>();

        for (ILeafNode leafNode : node.getLeafNodes()) {

            if (leafNode.getOffset() < skipBefore) { // пропускаем уже обработанные узлы
                continue;
            }

            if (leafNode.getOffset() >= until) { // далее идут элементы после области
                break;
            }

            if (leafNode.isHidden() && BslCommentUtils.isCommentNode(leafNode)) {
                // A comment inside a method body makes the scan jump to that method's end instead
                // of joining the group.
                EObject semantic = leafNode.getParent().getSemanticElement();
                method = EcoreUtil2.getContainerOfType(semantic, Method.class);
                if (semantic instanceof Method || method == null) {
                    found.add(leafNode);
                } else {
                    ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(method);
                    skipBefore = methodNode.getEndOffset();
                }
            } else if (!found.isEmpty() && (!leafNode.isHidden() || leafNode.getText().indexOf('\n') != -1)) {
                // When a group ends at a method or nested region, the scan jumps past the method
                // or to the nested region's following item, leaving those contents to their own
                // collectors.
                EObject child = leafNode.getSemanticElement();
                ICompositeNode childNode = NodeModelUtils.findActualNodeFor(child);
                if (child instanceof Method) {
                    skipBefore = childNode.getEndOffset();
                } else if (child instanceof RegionPreprocessor) {
                    INode nodeRegion = NodeModelUtils.findActualNodeFor(((RegionPreprocessor) child).getItemAfter());
                    if (nodeRegion != null) {
                        skipBefore = nodeRegion.getTotalOffset();
                    } else {
                        skipBefore = childNode.getTotalEndOffset();
                    }
                }
                allComments.add(found);
                found = new ArrayList<>();
            }
        }

        if (!found.isEmpty()) {
            allComments.add(found);
        }

        for (List<INode> comments : allComments) {
            ILeafNode leafNode = (ILeafNode) comments.get(0);
            Variable variable = BslUtils.getCommentNodeVariable(leafNode);
            // A group directly followed by non-blank text that lies in a method is left to that
            // method.
            if (isMethodOwner(comments)) {
                continue;
            }

            List<String> variableCommentContent = findVariableCommentContent(comments, variable);
            // These groups are not checked against processedNode; they are only added to it.
            comments.forEach(n -> processedNode.add(n.getStartLine()));
            BslDocumentationComment comment = bslDocCommentParser.parse(comments, isOldCommentFormat());
            String keyPreffix = BslUtils.getFeatrueKeyPreffix(comment);
            FeatureKey featureKey = keyPreffix.isEmpty() ? featureKeyPreffix : featureKeyPreffix.append(keyPreffix);

            // A group that is a variable's trailing comment is stored under the variable's own key
            // instead of the region key.
            if (variable != null && variableCommentContent != null && !variableCommentContent.isEmpty()) {
                featureKey = featureKeyProvider.getKey(variable);
            }

            DocCommentCollector collector = DocCommentCollector.create(getResourceFile(), featureKey, comment, parameters,
                    addAction, region, bmOperationContext);
            collector.process(SubMonitor.convert(getMonitor()));
        }

    }

    /**
     * Looks at the sibling after the group's last comment: a blank sibling keeps the group;
     * otherwise the group belongs to a method when the last comment's semantic object is a method
     * or lies inside one.
     */
    private boolean isMethodOwner(List<INode> comments) {
        INode lastNode = comments.get(comments.size() - 1);
        INode next = lastNode.getNextSibling();
        if (next.getText().isBlank()) {
            return false;
        }
        EObject object = NodeModelUtils.findActualSemanticObjectFor(lastNode);
        Method method = EcoreUtil2.getContainerOfType(object, Method.class);
        if (method != null) {
            return true;
        }
        return false;
    }

    /**
     * Exactly one feature entry whose feature is a DerivedProperty without a source counts as
     * unresolved; no entries or several entries never do.
     */
    private boolean isUnknownDFA(DynamicFeatureAccess dfa) {
        if (dfa.getFeatureEntries().size() == 1 && dfa.getFeatureEntries().get(0).getFeature() instanceof DerivedProperty
                && ((DerivedProperty) dfa.getFeatureEntries().get(0).getFeature()).getSource() == null) {
            return true;
        }
        return false;
    }

    /**
     * Only accesses used as a call target qualify. Example: loaded environments {A, B} intersected
     * with the container's {B} gives {B}; if lookup in B finds no last object, the call is
     * unknown. No Environmental container or an empty intersection means it is not unknown.
     */
    private boolean isUnknownMethod(DynamicFeatureAccess object, CollectingContext context) {

        boolean isMethod = BslUtil.getInvocation(object) != null;
        if (!isMethod) {
            return false;
        }

        if (isUnknownDFA(object)) {
            return true;
        }

        Environmental envs = EcoreUtil2.getContainerOfType(object, Environmental.class);
        if (envs == null) {
            return false;
        }

        Environments actualEnvs = bslPreferences.getLoadEnvs(object).intersect(envs.environments());
        if (actualEnvs.isEmpty()) {
            return false;
        }

        List<FeatureEntry> objects = dynamicFeatureAccessComputer.getLastObject(object, actualEnvs, true);

        return objects.isEmpty();
    }

    /**
     * Returns the comment content after the variable's parent statement in its block, or an empty
     * list when there are no comments, no variable, or no parent, block or block node; callers
     * treat empty as meaning the group is not a variable comment.
     */
    private List<String> findVariableCommentContent(List<INode> comments, Variable variable) {

        List<String> variableCommentContent = new ArrayList<>();
        if (!comments.isEmpty() && variable != null) {
            EObject parent = getVariableParent(variable);
            if (parent != null) {
                Block block = EcoreUtil2.getContainerOfType(parent, Block.class);
                if (block != null) {
                    INode blockNode = NodeModelUtils.findActualNodeFor(block);
                    if (blockNode != null) {
                        variableCommentContent = TypeSystemUtil.getCommentAfterObject(parent, blockNode, isOldCommentFormat());
                    }
                }
            }
        }
        return variableCommentContent;
    }
}
