/*
 * Decides whether the name in a feature access (a property or method reached from an object)
 * counts as a computed string for the collector. Only the FEATURE_ACCESS__NAME feature with a
 * non-empty name qualifies. Non-dynamic accesses always count, and so do dynamic ones that
 * BslUtil.getInvocation links to an invocation. For any other dynamic access, a resolvable source
 * object makes the name computed. Otherwise the source's types decide: a naming collection or a
 * type with dynamic properties makes it not computed.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.typesystem.NamingCollectionServiceProvider;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.collector.IComputedStringFeatureProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Provides 'Feature access' - call of an object's property or method.
 *
 */
public class FeatureAccessComputedNameProvider
	implements IComputedStringFeatureProvider
{
	// list of types of objects that have dynamic properties
	private static final Set<String> DYNAMIC_PROPERTY_TYPES = ImmutableSet.<String>builder()
		.add("QueryResultSelection")
		.add("Structure")
		.add("SpreadsheetDocumentTemplateParameters")
		.add("ValueTableRow")
		.add("ValueTreeRow")
		.add("FormDataCollectionItem")
		.add("FormDataTreeItem")
		.build();

	@Inject
	private DynamicFeatureAccessComputer dynamicFeatureAccessComputer;

	@Inject
	private TypesComputer typesComputer;

	@Inject
	private NamingCollectionServiceProvider namingCollectionServiceProvider;

	@Inject
	private IRuntimeVersionSupport runtimeVersionSupport;

	@Override
	public boolean isSupported(EObject object)
	{
		return object instanceof FeatureAccess;
	}

	@Override
	public boolean isComputedString(EObject object, EFeatureSettings stringFeature)
	{
		if (!stringFeature.equals(BslFeatureSettings.Literals.FEATURE_ACCESS__NAME))
		{
			return false;
		}

		String name = (String) object.eGet(stringFeature.getEFeature());
		if (StringUtils.isNullOrEmpty(name))
		{
			return false;
		}

		// This branch is taken only for a DynamicFeatureAccess for which BslUtil.getInvocation
		// finds no invocation. Every other feature access returns true in the else branch.
		if (object instanceof DynamicFeatureAccess && BslUtil.getInvocation((FeatureAccess) object) == null)
		{
			Environmental environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);

			// check the possibility of the existence of an object or property
			List<FeatureEntry> features = new ArrayList<>();
			try
			{
				// If resolution throws, the error is logged and features stays empty, so the
				// type-based check below decides.
				features = dynamicFeatureAccessComputer.resolveObject((FeatureAccess)object, environmental.environments());
			}
			// if something goes wrong - then ignore
			catch (Exception ex)
			{
				String message = MessageFormat.format("Error while resolve source object for DFA: {0}", EcoreUtil.getURI(object));
				IStatus status = BslPlugin.createErrorStatus(message, ex);
				BslPlugin.log(status);
			}

			// Any resolved source feature makes the name computed at once, and no types are
			// examined.
			if (!BslUtils.isEmptySource(features))
			{
				return true;
			}

			// runtime version
			Version version = runtimeVersionSupport.getRuntimeVersionOrDefault(object, Version.LATEST);

			// determine the source type
			Expression source = ((DynamicFeatureAccess) object).getSource();
			List<TypeItem> types = typesComputer.computeTypes(source, environmental.environments());

			Set<String> typeNames = Sets.newHashSet();
			for (TypeItem type : types)
			{
				String typeName = McoreUtil.getTypeName(type);

				// The version comes from the object's runtime version, or Version.LATEST. A single
				// naming-collection type among the source types is enough to return false.
				if (StringUtils.isNotEmpty(typeName) && namingCollectionServiceProvider.isNamingCollectionTypeName(typeName, version))
				{
					return false;
				}

				if (StringUtils.isNotEmpty(typeName))
				{
					typeNames.add(typeName);
				}
			}

			// Only the known dynamic-property types are kept. For example, types {Structure,
			// Array} leave {Structure} and give false, while {Array} alone leaves an empty set and
			// gives true.
			typeNames.retainAll(DYNAMIC_PROPERTY_TYPES);
			return typeNames.isEmpty();
		}
		else
		{
			return true;
		}
	}
}
