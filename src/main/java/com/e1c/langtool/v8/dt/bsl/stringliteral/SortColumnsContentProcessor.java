/*
 * Rewrites the keys of string literals typed "Sort-Columns". Direction keys are either kept or
 * swapped to the other script variant's spelling. Every other key goes through the inherited key
 * translation, which stores one key per column. getAvailableProperty computes the types of a
 * dynamic access source and collects the non-metadata-dependent properties of their collection
 * element types.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Processes sort columns string literals: keeps or switches sort direction keys
 * and translates column keys.
 */

public class SortColumnsContentProcessor extends KeysContentProcessor {

	@Inject
	private IStringLiteralTypeComputer literalTypeComputer;
	@Inject
	private TypesComputer typesComputer;

	@Override
	public boolean isSupport(StringLiteral object, Collection<LiteralType> types) {
		// A literal is handled only when its computed content types include "Sort-Columns".
		return literalTypeComputer.containsAnyType(types, new String[] { "Sort-Columns" }); //$NON-NLS-1$
	}
	
	@Override
	protected String getKeyTranslation(String key, List<String> keysList, StringLiteral object,
			FeatureKey literalFeatureKey, Environments envs, ContextDefCache cache, IFile file,
			IProjectTranslationProvider translationProvider, TranslateLanguage language, boolean scriptVariantRussian,
			CancelIndicator monitor) {
		
		// The key is lowercased before the lookup, so only lowercase entries in DIRECTION_KEYS can
		// ever match.
		if (SortColumnsCollector.DIRECTION_KEYS.contains(key.toLowerCase())) {
			// Only a script variant change rewrites a direction. For example, "DESC" with a
			// Russian target becomes "Убыв", and "Возр" with an English target becomes "Asc". A
			// key already in the target spelling falls through unchanged.
			if (isChangeScriptVariant(translationProvider)) {
				if (scriptVariantRussian && "Asc".equalsIgnoreCase(key)) {
					return "Возр";
				} else if (!scriptVariantRussian && "Возр".equalsIgnoreCase(key)) {
					return "Asc";
				} else if (scriptVariantRussian && "Desc".equalsIgnoreCase(key)) {
					return "Убыв";
				} else if (!scriptVariantRussian && "Убыв".equalsIgnoreCase(key)) {
					return "Desc";
				}
			}
			// Direction keys never reach the stored translations; they are returned as written or
			// as swapped above.
			return key;
		}
		return super.getKeyTranslation(key, keysList, object, literalFeatureKey, envs, cache, file, translationProvider, language, scriptVariantRussian, monitor);
	}
	
	 @Override
	protected ContextTranslationKey createFeatureValue(StringLiteral object, FeatureKey literalFeatureKey, IFile file,
			String key) {
		// Drops the last segment of the literal's feature key and appends "Column", the column key
		// and "Key". Each column name therefore gets its own translation entry under the literal's
		// parent key.
		return new ContextTranslationKeyImpl(file,
				literalFeatureKey.skipLast(1).append("Column").append(key).append("Key"),
				BslFeatureSettings.Literals.STRING_LITERAL__KEY, key);
	}
	
	@SuppressWarnings("unused")
	private Collection<Property> getAvailableProperty(DynamicFeatureAccess context) {
		// Types are computed in the environments of the nearest Environmental container around the
		// access.
		Expression source = context.getSource();
		Environmental envs = EcoreUtil2.getContainerOfType(context, Environmental.class);
		ArrayList<TypeItem> collectionTypes = Lists.newArrayList();
		for (TypeItem candidate : typesComputer.compute(source, envs.environments())) {
			TypeItem processType = candidate;
			// Each candidate is resolved against the access before the instanceof check, so
			// proxies are turned into real Type objects.
			processType = (TypeItem) EcoreUtil.resolve(processType, context);
			if( processType instanceof Type) {
				Type target = (Type)processType;
				if( target.getCollectionElementTypes() != null && !target.getCollectionElementTypes().allTypes().isEmpty()) {
					collectionTypes.addAll(target.getCollectionElementTypes().allTypes());
				}
			}
		}
		if( !collectionTypes.isEmpty()) {
			ArrayList<Property> allProperties = Lists.newArrayList();
			// Only element types that have a context definition contribute properties.
			collectionTypes.stream().filter((TypeItem t) -> { return t instanceof Type && ((Type)t).getContextDef() != null;}).forEach(
					t ->{
						allProperties.addAll(((Type)t).getContextDef().allProperties());
					}
			);
			// Properties that depend on metadata are dropped from the result.
			return allProperties.stream().filter(
					(Property p)-> { return !p.isDependsOnMetadata(); }
			).collect(Collectors.toList());
		}
		// An empty list is returned when no computed type has collection element types.
		return Collections.emptyList();
	}
	
}
