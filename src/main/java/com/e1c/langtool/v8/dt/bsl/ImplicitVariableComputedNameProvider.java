/*
 * Decides whether the name of an implicit variable created by a simple assignment, such as Array =
 * New Array, mirrors the type or feature on the right side, and if so computes that name in the
 * project's script language. Both entry points first require the variable to sit in a
 * SimpleStatement whose left side is a StaticFeatureAccess bound to that very variable. They then
 * dispatch on the right side: an operator-style constructor, an invocation or a dynamic feature
 * access. Name matching ignores case and checks both the English and Russian names. The result is
 * the Russian name when the project's script variant is RUSSIAN and the English name otherwise.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.ImplicitVariable;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.SourceObjectLinkProvider;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IComputedStringFeatureTranslationProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

/**
 * The Class for provide computed code in the implicit variable.<br>
 * Class for
 * {@link com._1c.g5.v8.dt.bsl.model.ImplicitVariable} in the left part
 * {@link com._1c.g5.v8.dt.bsl.model.SimpleStatement simple statement}.<br>
 * Example: Array = New Array;
 */
public class ImplicitVariableComputedNameProvider implements IComputedStringFeatureTranslationProvider
{
	/**
	 * Supplies the translated name pair of a derived property's source, or of its metadata object,
	 * when the property's own two names are equal.
	 */
	@Inject
	private INamedEObjectNameProvider namedEObjectNameProvider;
	
	/**
	 * Computes the result types of an invocation on the right side of the assignment.
	 */
	@Inject
	private TypesComputer typesComputer;
	/**
	 * Resolves the features that a dynamic feature access on the right side may refer to.
	 */
	@Inject
	private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	@Override
	public boolean isSupported(final EObject object)
	{
		// Only implicit variables are supported; any other object gets no computed name from this
		// provider.
		return object instanceof ImplicitVariable;
	}

	@Override
	public boolean isComputedString(final EObject object, final EFeatureSettings stringFeature)
	{
		// Only the name feature of a variable can be computed; any other feature or object answers
		// false.
		if (!(object instanceof Variable) || !stringFeature.equals(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME))
		{
			return false;
		}
		final ImplicitVariable implicitVar = (ImplicitVariable) object;

		// A variable outside any simple statement has no right side to derive its name from.
		final SimpleStatement ss = EcoreUtil2.getContainerOfType(object, SimpleStatement.class);
		if (ss == null)
		{
			return false;
		}
		final Expression expression = ss.getLeft();
		// The variable must be the one introduced by the left side, so a variable only used inside
		// the statement is rejected.
		if (!(expression instanceof StaticFeatureAccess)
				|| !((StaticFeatureAccess) expression).getImplicitVariable().equals(implicitVar))
		{
			return false;
		}

		// Any other right-hand kind, for example a literal, gives no computed name.
		if (ss.getRight() instanceof OperatorStyleCreator)
		{
			return isComputedString(implicitVar, (OperatorStyleCreator) ss.getRight());
		}
		else if (ss.getRight() instanceof Invocation)
		{
			return isComputedString(implicitVar, (Invocation) ss.getRight());
		}
		else if (ss.getRight() instanceof DynamicFeatureAccess)
		{
			return isComputedString(implicitVar, (DynamicFeatureAccess) ss.getRight());
		}
		else
		{
			return false;
		}
	}

	protected boolean isComputedString(final ImplicitVariable implicitVar, final OperatorStyleCreator operator)
	{
		// True when the variable name equals either name of the created type, ignoring case;
		// "array" matches a type named "Array".
		final String name = implicitVar.getName();
		if (!name.equalsIgnoreCase(operator.getType().getName())
				&& !name.equalsIgnoreCase(operator.getType().getNameRu()))
		{
			return false;
		}
		return true;
	}

	protected boolean isComputedString(final ImplicitVariable implicitVar, final Invocation inv)
	{
		final String name = implicitVar.getName();

		// Types are computed with the environments of the nearest Environmental container, and the
		// first type whose English or Russian name matches makes the name computed.
		final Environmental environmental = EcoreUtil2.getContainerOfType(inv, Environmental.class);
		final List<TypeItem> types = typesComputer.computeTypes(inv, environmental.environments());
		for (TypeItem type : types)
		{
			if (name.equalsIgnoreCase(type.getName()) || name.equalsIgnoreCase(type.getNameRu()))
			{
				return true;
			}
		}
		return false;
	}

	protected boolean isComputedString(final ImplicitVariable implicitVar, final DynamicFeatureAccess fa)
	{
		// Only the accessed name is compared: in Items = Form.Items the variable Items matches the
		// feature name Items.
		final String name = implicitVar.getName();
		return name.equalsIgnoreCase(fa.getName());
	}

	@Override
	public String computeTranslatedString(final EObject object, final EFeatureSettings stringFeature,
			final IProjectTranslationProvider translationProvider, final TranslateLanguage language)
	{

		// A project that keeps its default language gets no translated name.
		if (!translationProvider.getProject().isChangeDefaultLanguage())
		{
			return null;
		}
		// The cast relies on isSupported having admitted only implicit variables.
		final ImplicitVariable implicitVar = (ImplicitVariable) object;

		final SimpleStatement ss = EcoreUtil2.getContainerOfType(object, SimpleStatement.class);
		if (ss == null)
		{
			return null;
		}

		final Expression expression = ss.getLeft();
		if (!(expression instanceof StaticFeatureAccess)
				|| !((StaticFeatureAccess) expression).getImplicitVariable().equals(implicitVar))
		{
			return null;
		}
		// Same dispatch as isComputedString; null means there is no computed translation.
		if (ss.getRight() instanceof OperatorStyleCreator)
		{
			return computeTranslatedString(implicitVar, (OperatorStyleCreator) ss.getRight(), translationProvider);
		}
		else if (ss.getRight() instanceof Invocation)
		{
			return computeTranslatedString(implicitVar, (Invocation) ss.getRight(), translationProvider);
		}
		else if (ss.getRight() instanceof DynamicFeatureAccess)
		{
			return computeTranslatedString(implicitVar, (DynamicFeatureAccess) ss.getRight(), translationProvider,
					language);
		}
		return null;
	}

	protected String computeTranslatedString(final ImplicitVariable implicitVar, final OperatorStyleCreator operator,
			final IProjectTranslationProvider translationProvider)
	{
		final String name = implicitVar.getName();
		// The match is checked again, so a caller that skips isComputedString still gets null for
		// an unrelated name.
		if (!name.equalsIgnoreCase(operator.getType().getName())
				&& !name.equalsIgnoreCase(operator.getType().getNameRu()))
		{
			return null;
		}

		// Example: for type Array, a RUSSIAN project gets the type's Russian name and any other
		// script variant gets "Array".
		if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
		{
			return operator.getType().getNameRu();
		}
		else
		{
			return operator.getType().getName();
		}

	}

	protected String computeTranslatedString(final ImplicitVariable implicitVar, final Invocation inv,
			final IProjectTranslationProvider translationProvider)
	{
		final String name = implicitVar.getName();

		final Environmental environmental = EcoreUtil2.getContainerOfType(inv, Environmental.class);
		final List<TypeItem> types = typesComputer.computeTypes(inv, environmental.environments());

		// Types are tried in the order TypesComputer returns them, and the first match decides the
		// language-specific name.
		for (TypeItem type : types)
		{
			if (name.equalsIgnoreCase(type.getName()) || name.equalsIgnoreCase(type.getNameRu()))
			{

				if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
				{
					return type.getNameRu();
				}
				else
				{
					return type.getName();
				}
			}
		}
		return null;
	}

	protected String computeTranslatedString(final ImplicitVariable implicitVar, final DynamicFeatureAccess fa,
			final IProjectTranslationProvider translationProvider, final TranslateLanguage language)
	{

		if (!implicitVar.getName().equalsIgnoreCase(fa.getName()))
		{
			return null;
		}
		final Environmental environmental = EcoreUtil2.getContainerOfType(fa, Environmental.class);

		// The first candidate that is a DuallyNamedElement decides the result; candidates without
		// two names are skipped.
		final List<FeatureEntry> features = dynamicFeatureAccessComputer.resolveObject(fa, environmental.environments());

		for (FeatureEntry feature : features)
		{
			final EObject groupObject = feature.getFeature();

			if (!(groupObject instanceof DuallyNamedElement))
			{
				continue;
			}
			final DuallyNamedElement named = (DuallyNamedElement) groupObject;

			// When the English and Russian names differ, the element itself is enough to pick a
			// name by script variant.
			if (!named.getName().equalsIgnoreCase(named.getNameRu()))
			{
				return computeTranslatedString(named, translationProvider);
			}

			// Equal names on a derived property mean its name comes from its source object, so the
			// translation is looked up there.
			if (groupObject instanceof DerivedProperty)
			{
				EObject source = ((DerivedProperty) groupObject).getSource();
				if (source == null)
				{
					return null;
				}
				// A proxy source is resolved in the context of the variable's resource.
				if (source.eIsProxy())
				{
					source = EcoreUtil.resolve(source, implicitVar);
				}

				Pair<String, String> translation = namedEObjectNameProvider.getTranslatedName(source,
						translationProvider);

				// The translated pair counts only when its key matches the variable name ignoring
				// case; otherwise the enclosing metadata object of the source is tried.
				if ((translation != null) && implicitVar.getName().equalsIgnoreCase(translation.getKey()))
				{
					return translation.getValue();
				}
				else
				{
					final MdObject mdObject = EcoreUtil2.getContainerOfType(source, MdObject.class);

					if (mdObject != null)
					{
						translation = namedEObjectNameProvider.getTranslatedName(mdObject, translationProvider);

						if ((translation != null) && implicitVar.getName().equalsIgnoreCase(translation.getKey()))
						{
							return translation.getValue();
						}
					}
					else
					{
						// With no metadata container, a property that links to a source object
						// yields null instead of its own equal names.
						if (groupObject instanceof SourceObjectLinkProvider)
						{
							return null;
						}
					}
				}
			}
			// Falls back to the element's own name for the script variant.
			return computeTranslatedString(named, translationProvider);
		}

		return null;
	}

	/**
	 * Returns the Russian name for a RUSSIAN script variant and the English name for every other
	 * variant.
	 */
	protected String computeTranslatedString(final DuallyNamedElement duallyNamed,
			final IProjectTranslationProvider translationProvider)
	{

		if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
		{
			return duallyNamed.getNameRu();
		}
		else
		{
			return duallyNamed.getName();
		}
	}
}
