/*
 * Converts DCS parameter names in string literals to the project's script variant, or else uses
 * the whole-lines translation. A single-line literal in a project that changes script variant is
 * looked up first per type of the receiver of the call it is passed to, then without a type. Both
 * lookups use the literal's runtime version, and the first non-null name wins. If nothing matches,
 * getLineTranslation is tried, and the original lines are kept when it finds nothing too.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.dcs.DcsParameterValueProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Process DCS parameter names, converting them to the project script variant
 * when possible, otherwise using the lines translation.
 */
public class DcsParameterContentProcessor extends AbstractStringLiteralLinesProcessor {

    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private IRuntimeVersionSupport runtimeVersionSupport;
    @Inject
    private DcsParameterValueProvider dcsParameterValueProvider;
    @Inject
    private TypesComputer typesComputer;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types) {
        return typeComputer.containsAnyType(types, "Dcs-parameter");
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
            IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor) {

        List<String> lines = literal.lines(false);

        // Only single-line values are looked up as parameter names,
        // multi-line values use the lines translation

        if (lines.size() == 1 && isChangeScriptVariant(translationProvider)) {
            // Any script variant other than RUSSIAN counts as non-Russian.
            boolean isRussina = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
            // project current version
            Version vesion = runtimeVersionSupport.getRuntimeVersion(literal);
            // The line is passed untrimmed, unlike the event name in EventContentProcessor.
            String parameter = lines.get(0);

            // Typed lookup applies only when the literal's direct container is an Invocation, i.e.
            // the literal is an argument of a call.
            EObject parent = literal.eContainer();
            if (parent instanceof Invocation) {
                parent = ((Invocation) parent).getMethodAccess();
                // Only a call made on an expression, as in Source.Method("Name"), has a source
                // whose types can guide the lookup.
                if (parent instanceof DynamicFeatureAccess) {

                    // The nearest Environmental container supplies the environments the source's
                    // types are computed in.
                    Environmental envs = EcoreUtil2.getContainerOfType(parent, Environmental.class);

                    List<TypeItem> sourceTypes = typesComputer.computeTypes(((DynamicFeatureAccess) parent).getSource(),
                            envs.environments());
                    // Types without a name are dropped. The order of the computed types decides
                    // which type's answer is used.
                    List<String> sourceTypeNames = sourceTypes.stream().map(McoreUtil::getTypeName)
                            .filter(Objects::nonNull).collect(Collectors.toList());

                    // Returns on the first type that yields a name; later types are not consulted.
                    for (String typeName : sourceTypeNames) {
                        String newParameter = dcsParameterValueProvider.getParameterName(parameter, typeName, vesion,
                                isRussina);
                        if (newParameter != null)
                            return Arrays.asList(newParameter);
                    }
                }
            }

            // Also reached when the literal is not a call argument or no typed lookup matched.
            String newParameter = dcsParameterValueProvider.getParameterName(parameter, vesion, isRussina);
            if (newParameter != null)
                return Arrays.asList(newParameter);
        }

        // Reached for multi-line literals, for projects not changing script variant, or when no
        // parameter name was found.
        List<String> newLines = getLineTranslation(literal, lines, types, translationProvider, language, monitor);
        // An empty result means no translation, so the original lines are returned.
        if (newLines.isEmpty())
            return lines;

        return newLines;
    }

}
