/*
 * Translates string literals that name standard objects, forms, templates, predefined items or
 * attributes when the project changes its default language or script variant. process first tries
 * computeTranslatedString. That method finds the enclosing call or constructor with getContextData
 * and asks the string-literal service for reference descriptions. It resolves each target through
 * its BM model and rewrites the dot-separated segments from fully qualified names, translated
 * object names, EmptyRef, default form names, and properties reached through the target's type
 * description. When at least one segment is settled, the remaining segments are looked up in
 * stored translations keyed per segment. An empty result hands the literal to the inherited
 * processing.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FunctionStyleCreator;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.TypeDescription;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.md.MdUtil;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

public class StandardContentProcessor extends DefaultStringLiteralContentProcessor {

    /**
     * When a three-segment literal ends in either spelling, the third segment is set to the
     * spelling of the target script variant.
     */
    private static final String EMPTY_REF = "EmptyRef"; //$NON-NLS-1$
    private static final String EMPTY_REF_RU = "ПустаяСсылка"; //$NON-NLS-1$
    /**
     * Lowercase names of the methods whose literal arguments get default form names translated;
     * they are compared with the lowercased invoked method name.
     */
    private static final Collection<String> FORM_METHOD_NAMES = Set.of(
            "getform", //$NON-NLS-1$
            "получитьформу", //$NON-NLS-1$
            "openform", //$NON-NLS-1$
            "открытьформу", //$NON-NLS-1$
            "openformmodal", //$NON-NLS-1$
            "открытьформумодально"); //$NON-NLS-1$

    @Inject
    private IBmModelManager modelManager;
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private INamedEObjectNameProvider namedEObjectNameProvider;
    @Inject
    private IAvailableStringLiteralServiceProvider stringLiteralsService;
    @Inject
    private IScopeProvider scopeProvider;
    @Inject
    private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

    @Override
    public boolean isSupport(StringLiteral object, Collection<LiteralType> types) {
        // Any of the listed content types qualifies the literal unless it is also typed
        // "Non-word".
        if (typeComputer.containsAnyType(types, new String[] { "Standard", "Form", "Template", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                "Predefined", "Object-attribute", "Form-attribute" }) //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                && !typeComputer.containsAnyType(types, new String[] { "Non-word" })) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    public List<String> process(StringLiteral object, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        // With neither a language change nor a script variant change, the literal's lines are
        // returned as they are.
        if (!isChangeDefaultLanguage(translationProvider) && !isChangeScriptVariant(translationProvider)) {
            return object.lines(false);
        }
        String translation = computeTranslatedString(object, BslFeatureSettings.Literals.STRING_LITERAL__LINES,
                translationProvider, language);
        if (StringUtils.isNotEmpty(translation)) {
            // set type valid lines list
            String[] lines = translation.replace("\r", "").split("\n", -1); //$NON-NLS-1$//$NON-NLS-2$
            return Arrays.asList(lines);
        }

        // A null or empty translation defers to the inherited processing.
        return super.process(object, types, translationProvider, language, monitor);
    }

    /**
     * Returns the enclosing construct, its parameter list and the literal's position in it. The
     * nearest Invocation is tried first, then OperatorStyleCreator, then FunctionStyleCreator. A
     * position of -1 means either a creator with no type, or a literal that is not itself a direct
     * parameter. The caller gives up in both cases.
     */
    private Triple<EObject, List<Expression>, Integer> getContextData(StringLiteral object) {

        Invocation inv = EcoreUtil2.getContainerOfType(object, Invocation.class);
        if (inv != null) {
            return Tuples.create(inv, inv.getParams(), inv.getParams().indexOf(object));
        }
        OperatorStyleCreator osc = EcoreUtil2.getContainerOfType(object, OperatorStyleCreator.class);
        if (osc != null && osc.getType() != null) {
            return Tuples.create(osc, osc.getParams(), osc.getParams().indexOf(object));
        } else if (osc != null && osc.getType() == null) {
            return Tuples.create(osc, osc.getParams(), -1);
        }
        FunctionStyleCreator fsc = EcoreUtil2.getContainerOfType(object, FunctionStyleCreator.class);
        if (fsc != null && fsc.getTypes() != null && !fsc.getTypes().isEmpty()) {
            // For a typed function-style creator, the type-name expression is the only list
            // element and is taken as position 0.
            return Tuples.create(fsc, Arrays.asList(fsc.getTypeNameExpression()), 0);
        } else if (fsc != null && (fsc.getTypes() == null || fsc.getTypes().isEmpty())) {
            return Tuples.create(fsc, Arrays.asList(fsc.getTypeNameExpression()), -1);
        }

        return null;
    }

    private String computeTranslatedString(StringLiteral object, EFeatureSettings stringFeature,
            IProjectTranslationProvider translationProvider, TranslateLanguage language) {

        // Only the lines feature is ever translated here; any other feature gives null.
        if (!stringFeature.equals(BslFeatureSettings.Literals.STRING_LITERAL__LINES)) {
            return null;
        }
        boolean isChangeScriptVariant = isChangeScriptVariant(translationProvider);
        boolean isChangeDefaultLanguage = isChangeDefaultLanguage(translationProvider);
        if (!isChangeScriptVariant && !isChangeDefaultLanguage) {
            return null;
        }
        Triple<EObject, List<Expression>, Integer> data = getContextData(object);
        if (data == null || data.getThird() == -1) {
            return null;
        }

        String literalString = BslUtils.getString(object);
        // Segments are split on dots, and translationParts starts as a copy so that unresolved
        // segments keep their text. For example, "Catalog.Goods.EmptyRef" gives three parts.
        String[] parts = literalString.split("\\."); //$NON-NLS-1$
        String[] translationParts = new String[parts.length];
        System.arraycopy(parts, 0, translationParts, 0, parts.length);

        // isRussian describes the target script variant, not the variant the literal was written
        // in.
        boolean isRussian = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
        String methodName = null;
        if (data.getFirst() instanceof Invocation) {
            Invocation inv = (Invocation) data.getFirst();
            // A method name is known only for invocations; creators leave it null, which disables
            // the form-name step.
            methodName = inv.getMethodAccess().getName().toLowerCase();
        }

        List<IReferenceDescription> referenceDescriptions = stringLiteralsService.getReferenceDescriptions(data,
                scopeProvider);
        if (referenceDescriptions == null || referenceDescriptions.isEmpty()) {
            return null;
        }
        // Marks the segments settled by reference translation. The marks decide whether the
        // stored-key fallback runs and which segments it covers.
        boolean[] transladedParts = new boolean[parts.length];
        for (IReferenceDescription descr : referenceDescriptions) {
            // A description whose index lies past the last segment is ignored.
            if (parts.length <= descr.getIndexInList()) {
                continue;
            }
            URI uri = descr.getTargetEObjectUri();
            IBmModel model = modelManager.getModel(uri);
            if (model == null) {
                continue;
            }
            // The target is resolved by URI in its model, then any proxy is resolved relative to
            // the literal.
            EObject targetObject = EcoreUtil.resolve(
                    model.getEngine().resolve(uri, EcorePackage.Literals.EOBJECT), object);
            // update default names
            if (targetObject instanceof MdObject) {
                // Fully qualified name segments are rewritten up to this description's index.
                computeDefaultNamesTranslation(translationProvider, (MdObject) targetObject, parts, translationParts,
                        transladedParts, descr.getIndexInList());
            }

            Pair<String, String> translation = namedEObjectNameProvider
                    .getTranslatedName(targetObject, translationProvider);

            // A single-segment literal that matches the target's source name returns the
            // translated name immediately, skipping every later step.
            if (translation != null && parts.length == 1 && translation.getKey().equalsIgnoreCase(parts[0])) {
                return translation.getValue();
            }

            // A translated name replaces its segment only when the segment equals the source name,
            // ignoring case.
            if (translation != null && parts[descr.getIndexInList()].equalsIgnoreCase(translation.getKey())) {
                translationParts[descr.getIndexInList()] = translation.getValue();
                transladedParts[descr.getIndexInList()] = true;
            }
            if (targetObject instanceof MdObject) {
                if (parts.length == 3
                        && (EMPTY_REF_RU.equalsIgnoreCase(parts[2]) || EMPTY_REF.equalsIgnoreCase(parts[2]))
                        && translationProvider.getProject().isChangeScriptVariant()) {
                    translationParts[2] = isRussian ? EMPTY_REF_RU : EMPTY_REF;
                    transladedParts[2] = true;
                }
                if (methodName != null && FORM_METHOD_NAMES.contains(methodName)
                        && translationProvider.getProject().isChangeScriptVariant()) {
                    // The literal is assumed to be written in the variant opposite the target. The
                    // source and destination name arrays are aligned, so a match at index i is
                    // replaced with the destination name at i. Three-segment literals use names
                    // specific to the target object's class; one-segment literals use the general
                    // default form names.
                    boolean isSourceRussian = !isRussian;
                    if (parts.length == 3) {
                        String lastSegment = parts[2];
                        String[] formNamesSource = DefaultFormsNameProvider
                                .getDefaultMdObjectFormNames(targetObject.eClass(), isSourceRussian);
                        String[] formNamesDest = DefaultFormsNameProvider
                                .getDefaultMdObjectFormNames(targetObject.eClass(), isRussian);
                        for (int i = 0; i < formNamesSource.length; i++) {
                            String name = formNamesSource[i];
                            if (lastSegment.equalsIgnoreCase(name)) {
                                translationParts[2] = formNamesDest[i];
                                transladedParts[2] = true;
                                break;
                            }
                        }
                    } else if (parts.length == 1) {
                        String lastSegment = parts[0];
                        String[] formNamesSource = DefaultFormsNameProvider.getDefaultFormNames(isSourceRussian);
                        String[] formNamesDest = DefaultFormsNameProvider.getDefaultFormNames(isRussian);
                        for (int i = 0; i < formNamesSource.length; i++) {
                            String name = formNamesSource[i];
                            if (lastSegment.equalsIgnoreCase(name)) {
                                translationParts[0] = formNamesDest[i];
                                transladedParts[0] = true;
                                break;
                            }
                        }

                    }
                }
            }
            // find translation of the target properties
            if (descr.getIndexInList() == referenceDescriptions.size() - 1
                    && referenceDescriptions.size() < parts.length) {
                Optional<EObject> option = getDescription(targetObject);
                if (option.isPresent()) {
                    TypeDescription typeDescription = (TypeDescription) option.get();
                    List<TypeItem> types = typeDescription.getTypes();
                    Property property = null;
                    for (int i = descr.getIndexInList() + 1; i < parts.length; i++) {
                        // Each later segment is looked up in the types of the property found for
                        // the previous segment. After a miss, the types stay as they were.
                        if (property != null) {
                            types = property.getTypes();
                        }
                        // Empty segments, as in "a..b", are skipped, and so are segments whose
                        // type list is empty.
                        if (types.isEmpty() || !StringUtils.isNotEmpty(parts[i])) {
                            continue;
                        }
                        String name = parts[i];
                        property = getProperty(types, name, object);
                        if (property != null) {
                            Pair<String, String> translationPair = namedEObjectNameProvider
                                    .getTranslatedName(property, translationProvider);
                            if (translationPair != null && name.equalsIgnoreCase(translationPair.getKey())) {
                                translationParts[i] = translationPair.getValue();
                                transladedParts[i] = true;
                            }
                        }
                    }
                }
            }
        }
        // The stored-key fallback runs only when at least one segment was settled above.
        if (isNeedTranslateKeys(transladedParts)) {
            IFile file = resourceLookup.getPlatformResource(object);
            FeatureKey featureKey = translationKeyProvider.getKey(object);
            for (int i = 0; i < transladedParts.length; i++) {
                if (!transladedParts[i]) {
                    // An unsettled segment's original text is used as the key; a non-empty stored
                    // translation replaces it.
                    String key = parts[i];
                    ContextTranslationKey contextKey = createFeatureValue(object, featureKey, file, key);
                    String translation = translationProvider.getStoredTranslation(contextKey, language,
                            new ITranslationStorageProvider.Storage.Type[0]);
                    if (StringUtils.isNotEmpty(translation)) {
                        translationParts[i] = translation;
                    }
                }
            }
        }
        // Segments are rejoined with dots, so the literal keeps its segment count.
        return String.join(".", translationParts); //$NON-NLS-1$
    }

    /**
     * Returns true as soon as any segment is marked as translated.
     */
    private boolean isNeedTranslateKeys(boolean[] transladedParts) {

        for (int i = 0; i < transladedParts.length; i++) {
            if (transladedParts[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first TypeDescription among the target's direct contents, or empty when there is
     * none.
     */
    private Optional<EObject> getDescription(EObject targetObject) {

        EList<EObject> eContents = targetObject.eContents();
        if (!eContents.isEmpty()) {
            return eContents.stream().filter((EObject t) -> t instanceof TypeDescription).findFirst();
        }
        return Optional.empty();
    }

    private Property getProperty(List<TypeItem> types, String name, EObject object) {

        // The object argument is cast to StringLiteral to obtain the resource, so callers must
        // pass the literal itself.
        Collection<org.eclipse.xtext.util.Pair<Collection<Property>, TypeItem>> allProperties = dynamicFeatureAccessComputer
                .getAllProperties(types, ((StringLiteral) object).eResource());
        if (allProperties.isEmpty()) {
            return null;
        }
        // Only the first collection of properties returned is searched.
        org.eclipse.xtext.util.Pair<Collection<Property>, TypeItem> properties = allProperties.iterator().next();
        if (properties != null) {
            for (Property p : properties.getFirst()) {
                // A property matches by its Russian or its English name, ignoring case.
                if (name.equalsIgnoreCase(p.getNameRu()) || name.equalsIgnoreCase(p.getName())) {
                    return p;
                }
            }
        }

        return null;
    }

    private void computeDefaultNamesTranslation(IProjectTranslationProvider translationProvider, MdObject targetObject,
            String[] parts, String[] translationParts, boolean[] transladedParts, int maxUpdateIndex) {
        // Requires at least two segments and a project that changes its script variant.
        if (parts.length < 2 || !translationProvider.getProject().isChangeScriptVariant()) {
            return;
        }
        QualifiedName fqn = MdUtil.getFullyQualifiedName(targetObject);
        QualifiedName fqnRu = MdUtil.getFullyQualifiedNameRu(targetObject);
        // For a Russian target, each segment equal to the English FQN segment becomes the Russian
        // one. Every visited segment is marked as settled even when it is unchanged. Visiting
        // stops at this description's index or at the FQN length, whichever comes first.
        if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN)) {
            for (int i = 0; i <= maxUpdateIndex; i++) {
                if (i >= fqn.getSegmentCount()) {
                    break;
                }
                transladedParts[i] = true;
                if (translationParts[i].equalsIgnoreCase(fqn.getSegment(i))) {
                    translationParts[i] = fqnRu.getSegment(i);
                } else if (i == 0 && maxUpdateIndex == 1 && parts.length > 1
                        && targetObject.getName().equalsIgnoreCase(parts[1])
                        && MethodNameContentProcessor.managerModuleTokensRu.inverse()
                                .containsKey(parts[i])) {
                    translationParts[i] = MethodNameContentProcessor.managerModuleTokensRu.inverse()
                            .get(parts[i]);
                }
            }
        } else {
            // For a non-Russian target, segments equal to the Russian FQN segment become the
            // English ones. This branch leaves the settled flags as they are.
            for (int i = 0; i <= maxUpdateIndex; i++) {
                if (i >= fqnRu.getSegmentCount()) {
                    break;
                }
                if (translationParts[i].equalsIgnoreCase(fqnRu.getSegment(i))) {
                    translationParts[i] = fqn.getSegment(i);
                } else if (i == 0 && maxUpdateIndex == 1 && parts.length > 1
                        && targetObject.getName().equalsIgnoreCase(parts[1])
                        && MethodNameContentProcessor.managerModuleTokensRu
                                .containsKey(parts[i])) {
                    // Manager module tokens use managerModuleTokensRu directly for the non-Russian
                    // target, the reverse direction of the Russian branch.
                    translationParts[i] = MethodNameContentProcessor.managerModuleTokensRu
                            .get(parts[i]);
                }
            }
        }
    }

}
