/*
 * Builds hierarchical segment keys that identify BSL syntax-tree elements and platform methods and
 * properties, and maps current keys back to an older layout. computeFqn dispatches on the runtime
 * type to a _computeFqn overload. Most overloads recurse through computeFqn on the enclosing
 * method or module and append a marker segment and the element's name. A module yields the empty
 * key, so a module-level variable "Total" gets the segments Var, Total. String literals take the
 * longest path: an NStr-specific computer first, then the assignment target or container as
 * prefix, then an NStr or String suffix taken from the literal's text. isSupport and
 * getOldFeatureKeys serve key migration for .bsl resources.
 */
package com.e1c.langtool.v8.dt.bsl.naming;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.IfPreprocessor;
import com._1c.g5.v8.dt.bsl.model.ImplicitVariable;
import com._1c.g5.v8.dt.bsl.model.IndexAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Label;
import com._1c.g5.v8.dt.bsl.model.PreprocessorItem;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessorDeclareStatement;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessorExpression;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessorStatement;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.NstrTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.Property;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.FeatureKeyMigrationnExtension;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.internal.naming.BslNstrKeyComputer;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.naming.AbstractFeatureKeyComputer;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Bsl FQN computer. Computes fully qualified names for Bsl elements.
 */
public class BslKeyComputer extends AbstractFeatureKeyComputer implements FeatureKeyMigrationnExtension
{
    /**
     * Marker placed before a region name when no enclosing region of the same kind supplies a key.
     */
    public static final String FQN_REGION = "Region"; //$NON-NLS-1$

    /**
     * Serves both as the content type name checked on literals and as the segment that precedes
     * the NStr text in a literal key.
     */
    public static final String FQN_NSTR = "NStr"; //$NON-NLS-1$

    /**
     * Segment that precedes the raw text of a literal that is neither NStr nor query content.
     */
    public static final String FQN_STRING = "String"; //$NON-NLS-1$

    /**
     * Marker segment for feature accesses in current keys; getOldFeatureKeys replaces it with
     * FQN_FEATURE_ACCESS_OLD.
     */
    public static final String FQN_FEATURE_ACCESS = "Unknown"; //$NON-NLS-1$

    public static final String FQN_FEATURE_ACCESS_OLD = "FeatureAccess"; //$NON-NLS-1$

    public static final String FQN_LABEL = "Label"; //$NON-NLS-1$

    /**
     * Prefix for both module methods and platform methods, so the two share one key shape;
     * getOldFeatureKeys drops it when at least two segments follow it.
     */
    public static final String FQN_METHOD = "Method"; //$NON-NLS-1$

    public static final String FQN_VAR = "Var"; //$NON-NLS-1$

    public static final String FQN_PARAM = "Param"; //$NON-NLS-1$

    /**
     * Replaced by an ordinary space in NStr text before it becomes a key segment.
     */
    public static final String NON_BREAKING_SPACE = "\u00A0"; //$NON-NLS-1$

    public static final String FQN_FUNC = "Func"; //$NON-NLS-1$

    public static final String FQN_RETURN = "Return"; //$NON-NLS-1$

    public static final String FQN_RAISE = "Raise"; //$NON-NLS-1$

    /**
     * Bsl file extension
     */
    private static final String BSL_FILE_EXT = "bsl"; //$NON-NLS-1$

    /**
     * Decides whether a literal carries NStr or query content, which selects the suffix appended
     * to a literal key.
     */
    @Inject
    protected IStringLiteralTypeComputer typeComputer;

    /**
     * Resolves the project of a literal, for the default language code and for translator
     * properties.
     */
    @Inject
    private IV8ProjectManager projectManager;

    /**
     * First attempt at keying an NStr literal; a null result falls through to the generic literal
     * path.
     */
    @Inject
    private BslNstrKeyComputer nstrKeyComputer;

    @Inject
    private BslPreferences translationPreferences;

    /**
     * Accepts every object of the BSL model package, plus platform Method instances, which may
     * belong to another package; anything else is rejected.
     */
    @Override
    public boolean isSupported(EObject object)
    {
        EPackage objectPackage = object.eClass().getEPackage();
        if (!objectPackage.equals(BslPackage.eINSTANCE) //
            && !(object instanceof Method) //
        )
        {
            return false;
        }

        return true;
    };

    /**
     * The order of tests matters: the specific feature-access types come before FeatureAccess, so
     * their own overloads run before the general one catches them. Types that are not listed are
     * logged as a warning and handed to computeListOrParent.
     */
    @Override
    public FeatureKey computeFqn(EObject obj)
    {
        if (obj instanceof com._1c.g5.v8.dt.bsl.model.Module)
        {
            // The module is the root of every path, so anything that climbs to its module starts
            // from an empty key.
            return SegmentFeatureKey.EMPTY;
        }
        else if (obj instanceof com._1c.g5.v8.dt.bsl.model.Method)
        {
            return _computeFqn((com._1c.g5.v8.dt.bsl.model.Method)obj);
        }
        else if (obj instanceof Method)
        {
            return _computeFqn((Method)obj);
        }
        else if (obj instanceof Property)
        {
            return _computeFqn((Property)obj);
        }
        else if (obj instanceof FormalParam)
        {
            return _computeFqn((FormalParam)obj);
        }
        else if (obj instanceof Variable)
        {
            return _computeFqn((Variable)obj);
        }
        else if (obj instanceof StringLiteral)
        {
            return _computeFqn((StringLiteral)obj);
        }
        else if (obj instanceof Invocation)
        {
            return _computeFqn((Invocation)obj);
        }
        else if (obj instanceof RegionPreprocessor)
        {
            return _computeFqn((RegionPreprocessor)obj);
        }
        else if (obj instanceof DynamicFeatureAccess)
        {
            return _computeFqn((DynamicFeatureAccess)obj);
        }
        else if (obj instanceof StaticFeatureAccess)
        {
            return _computeFqn((StaticFeatureAccess)obj);
        }
        else if (obj instanceof FeatureAccess)
        {
            return _computeFqn((FeatureAccess)obj);
        }
        else if (obj instanceof Label)
        {
            return _computeFqn((Label)obj);
        }
        else if (obj instanceof PreprocessorItem)
        {
            return _computeFqn((PreprocessorItem)obj);
        }
        else if (obj instanceof IfPreprocessor)
        {
            return _computeFqn((IfPreprocessor)obj);
        }
        else
        {
            BslPlugin.log(BslPlugin
                .createWarningStatus(MessageFormat.format("Bsl: Unhandled Feature Key parameter type: {0}", obj))); //$NON-NLS-1$
            return computeListOrParent(obj);
        }
    }

    /**
     * Compute fully qualified name for a module method.
     * 
     * @param method the method
     * @return computed fully qualified name, or <code>null</code> if the method has no name
     */
    protected FeatureKey _computeFqn(com._1c.g5.v8.dt.bsl.model.Method method)
    {
        FeatureKey _expression = null;

        String name = method.getName();
        if (name != null && !Strings.isNullOrEmpty(name))
        {
            _expression = toFeatureKey(FQN_METHOD).append(toFeatureKey(name));
            return _expression;
        }
        return null;
    }

    /**
     * Compute fully qualified name for an object method.
     * 
     * @param method the method
     * @return computed fully qualified name, or <code>null</code> if the method has no name
     */
    protected FeatureKey _computeFqn(Method method)
    {
        FeatureKey _expression = null;

        String name = method.getName();
        if (name != null && !Strings.isNullOrEmpty(name))
        {
            _expression = toFeatureKey(FQN_METHOD).append(toFeatureKey(name));
            return _expression;
        }
        return null;
    }

    /**
     * Compute fully qualified name for a property.
     * 
     * @param property the property
     * @return computed fully qualified name, or <code>null</code> if cannot determine
     */
    protected FeatureKey _computeFqn(Property property)
    {
        FeatureKey _expression = null;

        String name = property.getName();
        if (name != null && !Strings.isNullOrEmpty(name))
        {
            EObject parent = EcoreUtil2.getContainerOfType(property.eContainer(), com._1c.g5.v8.dt.bsl.model.Module.class);
            if (parent != null)
            {
                FeatureKey fqn = computeFqn(parent);
                if (fqn != null)
                {
                    _expression = toFeatureKey(name);
                    return fqn.append(_expression);
                }
            }
        }

        return null;
    }

    /**
     * Compute fully qualified name for a formal param.
     * 
     * @param param the param
     * @return computed fully qualified name, or <code>null</code> if cannot determine
     */
    protected FeatureKey _computeFqn(FormalParam param)
    {
        FeatureKey _expression = null;

        String name = param.getName();
        if (name != null && !Strings.isNullOrEmpty(name))
        {
            EObject parent = EcoreUtil2.getContainerOfType(param, com._1c.g5.v8.dt.bsl.model.Method.class);
            if (parent != null)
            {
                FeatureKey fqn = computeFqn(parent);
                if (fqn != null)
                {
                    _expression = toFeatureKey(FQN_PARAM).append(toFeatureKey(name));
                    return fqn.append(_expression);
                }
            }
        }

        return null;
    }

    /**
     * Compute fully qualified name for a variable.
     * 
     * @param variable the variable
     * @return computed fully qualified name, or <code>null</code> if cannot determine
     */
    protected FeatureKey _computeFqn(Variable variable)
    {
        FeatureKey _expression = null;

        String name = variable.getName();
        if (name != null && !Strings.isNullOrEmpty(name))
        {

            EObject parent = EcoreUtil2.getContainerOfType(variable, com._1c.g5.v8.dt.bsl.model.Method.class);
            if (parent == null)
            {
                parent = EcoreUtil2.getContainerOfType(variable, com._1c.g5.v8.dt.bsl.model.Module.class);
            }

            if (parent != null)
            {
                FeatureKey fqn = computeFqn(parent);
                if (fqn != null)
                {
                    _expression = toFeatureKey(FQN_VAR).append(toFeatureKey(name));
                    return fqn.append(_expression);
                }
            }
        }

        return null;
    }

    /**
     * Compute fully qualified name for a string literal.
     * 
     * @param literal the literal
     * @return computed fully qualified name, not <code>null</code>
     */
    protected FeatureKey _computeFqn(StringLiteral literal)
    {
        FeatureKey _expression = null;

        // The translator properties may be null when the literal has no V8 project; any non-null
        // key from the NStr computer is returned without a suffix.
        if (BslUtils.isNStr(literal, this.typeComputer))
        {
            _expression = this.nstrKeyComputer.compute(literal, getTranslationProperties(literal), null, null);
            if (_expression != null)
            {
                return _expression;
            }
        }

        // The prefix is taken from what the statement holding the literal assigns to.
        SimpleStatement statement = EcoreUtil2.getContainerOfType(literal, SimpleStatement.class);
        if (statement != null)
        {
            EObject expr = statement.getLeft();
            // For a target such as Obj.Prop, the key is based on the source Obj, not on Prop.
            if (expr instanceof DynamicFeatureAccess)
            {
                expr = ((DynamicFeatureAccess)expr).getSource();
            }

            if (expr instanceof Variable)
            {
                _expression = computeFqn(expr);
            }
            else if (expr instanceof StaticFeatureAccess)
            {
                // An implicit variable, created by a first assignment, is keyed like a declared
                // variable.
                Variable implicitVariable = ((StaticFeatureAccess)expr).getImplicitVariable();
                if (implicitVariable != null)
                {
                    _expression = computeFqn(implicitVariable);
                }
                else
                {
                    // Without a variable object, the prefix is built by hand from the method key,
                    // or empty outside a method.
                    _expression = SegmentFeatureKey.EMPTY;

                    String variableName = ((StaticFeatureAccess)expr).getName();

                    // Search top element
                    com._1c.g5.v8.dt.bsl.model.Method method =
                        EcoreUtil2.getContainerOfType(literal, com._1c.g5.v8.dt.bsl.model.Method.class);
                    if (method != null)
                    {
                        _expression = computeFqn(method);
                    }

                    // Check whether this variable is a formal parameter of the method
                    if (method != null && variableName != null && method.getFormalParams()
                        .stream()
                        .anyMatch(p -> variableName.equalsIgnoreCase(p.getName())))
                    {
                        // The parameter match ignores case, and the name is appended as written in
                        // the target; for example, target "sum" in "Calc(Sum)" gives Method, Calc,
                        // Param, sum.
                        _expression = _expression.append(FQN_PARAM).append(variableName);
                    }
                    else if (variableName != null)
                    {
                        // Any other name is keyed as a variable even though no declaration was
                        // found.
                        _expression = _expression.append(FQN_VAR).append(variableName);
                    }
                }
            }
        }

        // No usable assignment target, so the key of the enclosing method, or else the module, is
        // used as prefix.
        if (_expression == null)
        {
            // Search top element
            EObject parent = EcoreUtil2.getContainerOfType(literal, com._1c.g5.v8.dt.bsl.model.Method.class);
            if (parent == null)
            {
                parent = EcoreUtil2.getContainerOfType(literal, com._1c.g5.v8.dt.bsl.model.Module.class);
            }

            if (parent != null)
            {
                _expression = computeFqn(parent);
            }
        }

        // Makes the prefix non-null so the suffix can always be appended, and this path never
        // returns null.
        if (_expression == null)
        {
            _expression = SegmentFeatureKey.EMPTY;
        }

        // NStr content gets NStr plus its text, query content gets no suffix, and any other
        // literal gets String plus its full text.
        if (this.typeComputer.containsAnyType(literal, new String[] { FQN_NSTR }))
        {
            String languageCode = getLanguageCode(literal);
            String literalKey = null;

            Map<String, String> nlsStrings = BslUtils.getNlsLocalStrings(literal);

            // Without a default language, only a single language variant is unambiguous; with two
            // or more variants and no language, no text suffix is added.
            if (Strings.isNullOrEmpty(languageCode) && nlsStrings.size() == 1)
            {
                for (Map.Entry<String, String> entry : nlsStrings.entrySet())
                {
                    literalKey = entry.getValue();
                }
            }
            else if (!Strings.isNullOrEmpty(languageCode))
            {
                // A missing variant yields null and passes through unchanged, so the check below
                // skips the suffix; otherwise non-breaking spaces are normalised first.
                literalKey = replaceNonBreakingSpaces(nlsStrings.get(languageCode));
            }
            if (!Strings.isNullOrEmpty(literalKey))
            {
                _expression = _expression.append(FQN_NSTR).append(literalKey);
            }
        }
        else if (!this.typeComputer.containsAnyType(literal, LangToolDefaults.QUERY))
        {
            String literalKey = BslUtils.getString(literal);

            _expression = _expression.append(FQN_STRING).append(literalKey);
        }

        return _expression;
    }

    protected String replaceNonBreakingSpaces(String input)
    {
        if (Strings.isNullOrEmpty(input))
        {
            return input;
        }

        if (!input.contains(NON_BREAKING_SPACE))
        {
            return input;
        }

        return input.replace(NON_BREAKING_SPACE, " ");
    }

    /**
     * An empty or null result sends the NStr branch into the single-variant case.
     */
    protected String getLanguageCode(StringLiteral literal)
    {
        return FeaturesCollectorUtil.getDefaultLanguageCode(literal, this.projectManager);
    }

    /**
     * Returns null when the literal belongs to no V8 project; the NStr computer then receives null
     * properties.
     */
    protected TranslatorProperties getTranslationProperties(StringLiteral literal)
    {
        IV8Project v8Project = this.projectManager.getProject(literal);

        if (v8Project == null)
        {
            return null;
        }

        return this.translationPreferences.getTranslatorProperties(v8Project.getProject());
    }

    /**
     * Compute fully qualified name for an invocation. If the invocation is to
     * NStr function,
     * then key is the same as for the string literal passed as the first argument.
     * 
     * @param inv the invocation
     * @return computed fully qualified name, or <code>null</code> if the
     * invocation is not supported NStr
     */
    protected FeatureKey _computeFqn(Invocation inv)
    {
        if (NstrTypeComputer.isNls(inv) && !inv.getParams().isEmpty())
        {
            return computeFqn(inv.getParams().get(0));
        }
        return null;
    }

    /**
     * Compute fully qualified name for a preprocessor region.
     * 
     * @param obj the region
     * @return computed fully qualified name, or <code>null</code> if cannot determine
     */
    protected FeatureKey _computeFqn(RegionPreprocessor obj)
    {
        FeatureKey _expression = null;

        String name = obj.getName();

        if (StringUtils.isNullOrEmpty(name))
        {
            return null;
        }

        EObject parent = null;

        // The search starts at the container, so the region cannot find itself, and it only
        // matches enclosing regions of the same kind.
        if (obj instanceof RegionPreprocessorDeclareStatement)
        {
            parent = EcoreUtil2.getContainerOfType(obj.eContainer(), RegionPreprocessorDeclareStatement.class);
        }
        else if (obj instanceof RegionPreprocessorStatement)
        {
            parent = EcoreUtil2.getContainerOfType(obj.eContainer(), RegionPreprocessorStatement.class);
        }
        else if (obj instanceof RegionPreprocessorExpression)
        {
            parent = EcoreUtil2.getContainerOfType(obj.eContainer(), RegionPreprocessorExpression.class);
        }
        else
        {
            parent = EcoreUtil2.getContainerOfType(obj.eContainer(), RegionPreprocessor.class);
        }

        if (parent != null)
        {
            FeatureKey fqn = computeFqn(parent);
            if (fqn != null)
            {
                _expression = toFeatureKey(name);
                return fqn.append(_expression);
            }
        }

        // With no keyed enclosing region, the key is Region plus the name under the enclosing
        // method or module; the result is null when neither exists.
        _expression = toFeatureKey(FQN_REGION);
        _expression = _expression.append(name);

        parent = EcoreUtil2.getContainerOfType(obj, com._1c.g5.v8.dt.bsl.model.Method.class);
        if (parent == null)
        {
            parent = EcoreUtil2.getContainerOfType(obj, com._1c.g5.v8.dt.bsl.model.Module.class);
        }

        if (parent != null)
        {
            FeatureKey fqn = computeFqn(parent);
            if (fqn != null)
            {
                return fqn.append(_expression);
            }
        }

        return null;
    }

    /**
     * Compute fully qualified name for a dynamic feature access.
     * 
     * @param fa the feature access
     * @return computed fully qualified name, or <code>null</code> if the feature access has no name
     */
    protected FeatureKey _computeFqn(DynamicFeatureAccess fa)
    {
        FeatureKey _expression = null;

        String name = fa.getName();
        if (name == null || Strings.isNullOrEmpty(name))
        {
            return _expression;
        }

        // A call such as F().Prop is keyed from F, and an index access such as A[0].Prop is keyed
        // from A.
        Expression parent = fa.getSource();
        if (parent instanceof Invocation)
        {
            parent = ((Invocation)parent).getMethodAccess();
        }
        else if (parent instanceof IndexAccess)
        {
            parent = ((IndexAccess)parent).getSource();
        }

        // A source that is not a feature access is replaced by the nearest feature access at or
        // above it, or by null.
        if (!(parent instanceof FeatureAccess))
        {
            parent = EcoreUtil2.getContainerOfType(parent, FeatureAccess.class);
        }

        // The climb can reach fa itself, and keying it here would make computeFqn call this method
        // again without end.
        if (parent != null && !fa.equals(parent))
        {
            _expression = computeFqn(parent);
        }

        if (_expression != null)
        {
            _expression = _expression.append(name);
        }
        else
        {
            // No usable source key, so the access is keyed as a plain feature access under its
            // container.
            _expression = _computeFqn((FeatureAccess)fa);
        }

        return _expression;
    }

    /**
     * Compute fully qualified name for a static feature access.
     * 
     * @param fa the feature access
     * @return computed fully qualified name, or <code>null</code> if cannot determine
     */
    protected FeatureKey _computeFqn(StaticFeatureAccess fa)
    {
        ImplicitVariable implicitVariable = fa.getImplicitVariable();
        if (implicitVariable != null)
        {
            FeatureKey _expression = computeFqn(implicitVariable);

            String name = fa.getName();
            if (name == null || Strings.isNullOrEmpty(name))
            {
                return _expression;
            }

            if (_expression != null)
            {
                _expression = _expression.append(FQN_FEATURE_ACCESS);
                _expression = _expression.append(name);
                return _expression;
            }

        }

        return _computeFqn((FeatureAccess)fa);
    }

    /**
     * Compute fully qualified name for a feature access.
     * 
     * @param fa the feature access
     * @return computed fully qualified name, or <code>null</code> if the feature access has no name
     */
    protected FeatureKey _computeFqn(FeatureAccess fa)
    {
        FeatureKey _expression = null;

        String name = fa.getName();
        if (name == null || Strings.isNullOrEmpty(name))
        {
            return _expression;
        }

        _expression = toFeatureKey(FQN_FEATURE_ACCESS);
        _expression = _expression.append(name);

        EObject parent = EcoreUtil2.getContainerOfType(fa, com._1c.g5.v8.dt.bsl.model.Method.class);
        if (parent == null)
        {
            parent = EcoreUtil2.getContainerOfType(fa, com._1c.g5.v8.dt.bsl.model.Module.class);
        }

        if (parent != null)
        {
            FeatureKey fqn = computeFqn(parent);
            if (fqn != null)
            {
                return fqn.append(_expression);
            }
        }

        return _expression;
    }

    /**
     * Compute fully qualified name for a label.
     * 
     * @param label the label
     * @return computed fully qualified name, or <code>null</code> if the label has no name
     */
    protected FeatureKey _computeFqn(Label label)
    {
        FeatureKey _expression = null;

        String name = label.getName();
        if (name == null || Strings.isNullOrEmpty(name))
        {
            return _expression;
        }

        if (name.trim().startsWith("~")) //$NON-NLS-1$
        {
            name = name.trim().substring(1);
        }

        _expression = toFeatureKey(FQN_LABEL);
        _expression = _expression.append(name);

        EObject parent = EcoreUtil2.getContainerOfType(label, com._1c.g5.v8.dt.bsl.model.Method.class);
        if (parent == null)
        {
            parent = EcoreUtil2.getContainerOfType(label, com._1c.g5.v8.dt.bsl.model.Module.class);
        }

        if (parent != null)
        {
            FeatureKey fqn = computeFqn(parent);
            if (fqn != null)
            {
                return fqn.append(_expression);
            }
        }

        return _expression;
    }

    /**
     * Compute fully qualified name for a preprocessor.
     * 
     * @param obj the object
     * @return container fully qualified name, not <code>null</code>
     */
    protected FeatureKey _computeFqn(PreprocessorItem obj)
    {
        EObject parent = obj.eContainer();

        FeatureKey fqn = computeFqn(parent);
        if (fqn != null)
        {
            return fqn;
        }

        return SegmentFeatureKey.EMPTY;
    }

    /**
     * Compute fully qualified name for a preprocessor if.
     * 
     * @param obj the object
     * @return container fully qualified name, not <code>null</code>
     */
    protected FeatureKey _computeFqn(IfPreprocessor obj)
    {
        EObject parent = obj.eContainer();

        FeatureKey fqn = computeFqn(parent);
        if (fqn != null)
        {
            return fqn;
        }

        return SegmentFeatureKey.EMPTY;
    }

    /**
     * Accepts only keys whose resource has the bsl extension, compared ignoring case; a key
     * without a resource id is rejected.
     */
    @Override
    public boolean isSupport(ContextTranslationKey contexTranslationKey)
    {
        if (contexTranslationKey.getResourceId() != null &&
            BSL_FILE_EXT.equalsIgnoreCase(contexTranslationKey.getResourceId().getFileExtension()))
        {
            return true;
        }

        return false;
    }

    /**
     * Rewrites a key into the older layout and returns it as a single-item list, or an empty list
     * when nothing changed. For example, Method, Calc, Unknown, A, B, C becomes Calc,
     * FeatureAccess, B, C.
     */
    @Override
    public Collection<FeatureKey> getOldFeatureKeys(FeatureKey key)
    {
        List<String> segments = new ArrayList<>();

        boolean modified = false;

        // A marker is only rewritten when at least two segments follow it, so a trailing marker
        // and name pair such as Var, x is kept.
        for (int i = 0; i < key.getSegmentCount(); i++)
        {
            String segment = key.getSegment(i);
            if (i + 2 < key.getSegmentCount() && //
                (FQN_METHOD.equalsIgnoreCase(segment) || //
                    FQN_VAR.equalsIgnoreCase(segment) || //
                    FQN_PARAM.equalsIgnoreCase(segment)) //
            )
            {
                modified = true;
            }
            else if (i + 2 < key.getSegmentCount() && //
                FQN_FEATURE_ACCESS.equalsIgnoreCase(segment) //
            )
            {
                segments.add(FQN_FEATURE_ACCESS_OLD);
                modified = true;
                // After the loop increments, i points at the second-to-last segment: the segments
                // between are skipped, and the last two are always copied.
                i = key.getSegmentCount() - 2 - 1;
            }
            else
            {
                segments.add(segment);
            }
        }

        // An unchanged key has no older form, so the caller gets no candidates.
        if (modified)
        {
            return Arrays.asList(SegmentFeatureKey.create(segments));
        }

        return Collections.emptyList();
    }
}
