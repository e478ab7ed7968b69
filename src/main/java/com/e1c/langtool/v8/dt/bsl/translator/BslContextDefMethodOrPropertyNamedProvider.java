/*
 * Supplies translated names for BSL context-definition methods and properties by following each
 * object's source URI to the object it was defined from. That source is loaded through the BM
 * model. Its translation from the injected name provider is used only when its source-side name
 * matches this object's name, ignoring case. Otherwise the superclass dual-name translation, or
 * the plain name, is used. The computed text is stored in the ModelNameTranslationCache of the
 * given translation provider, keyed by the source URI.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.model.BslContextDefPackage;
import com._1c.g5.v8.dt.bsl.model.SourceObjectLinkProvider;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.translator.DuallyNamedElementNameProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BslContextDefMethodOrPropertyNamedProvider
	extends DuallyNamedElementNameProvider
{
	private final INamedEObjectNameProvider namedEObjectNameProvider;
	private final IBmModelManager modelManager;
	
	@Inject
	public BslContextDefMethodOrPropertyNamedProvider(
		IV8ProjectManager v8ProjectManager,
		INamedEObjectNameProvider namedEObjectNameProvider,
		IBmModelManager modelManager)
	{
		super(v8ProjectManager);
		this.namedEObjectNameProvider = namedEObjectNameProvider;
		this.modelManager = modelManager;
	}
	
	@Override
	public @Nullable Pair<String, String> getTranslatedName(@Nullable EObject object,
		@NonNull IProjectTranslationProvider translationProvider)
	{
		// Objects that are not source-linked, including null, get no translation from this
		// provider.
		if (object instanceof SourceObjectLinkProvider)
		{
			SourceObjectLinkProvider named = (SourceObjectLinkProvider)object;
			String name = getName(object);
			URI objectUri = named.getSourceUri();

			// Computes the translated text on demand and is handed to the cache below together
			// with the source URI.
			var provider = (Provider<String>)() -> {
				IBmModel model = modelManager.getModel(objectUri);
				if (model != null)
				{
					EObject source = model.getEngine().resolve(objectUri, EcorePackage.Literals.EOBJECT);
					if (source != null && source.eIsProxy())
					{
						// A proxy returned by the engine is resolved in the context of the object
						// being translated.
						source = EcoreUtil.resolve(source, object);
					}
					if (source != null)
					{
						var sourceTranslation = namedEObjectNameProvider.getTranslatedName(source,
							translationProvider);
						// The source translation is trusted only when it names the same thing. For
						// the name "Insert", a source key "insert" matches ignoring case and its
						// value is used, while any other key falls back to the superclass result.
						if (sourceTranslation == null
							|| !sourceTranslation.getKey().equalsIgnoreCase(name))
						{
							var fallbackTranslation = super.getTranslatedName(object, translationProvider);
							if (fallbackTranslation != null)
							{
								return fallbackTranslation.getValue();
							}
							else
							{
								return name;
							}
						}
						return sourceTranslation.getValue();
					}
				}
				// Reached when no model or no source object is found for the URI.
				var fallbackTranslation = super.getTranslatedName(object, translationProvider);
				if (fallbackTranslation != null)
				{
					return fallbackTranslation.getValue();
				}
				else
				{
					return name;
				}
			};

			var cache = translationProvider.getCache(ModelNameTranslationCache.class);
			var translation = cache.getTranslation(objectUri, provider);
			// A blank cached text yields the superclass pair instead of a pair with an empty
			// translation.
			if (StringUtils.isBlank(translation))
			{
				return super.getTranslatedName(object, translationProvider);
			}
			return new Pair<>(name, translation);
		}
		return null;
	}
	
	public @NonNull Collection<EClass> getSupportEClass()
	{
		return List.of(
			BslContextDefPackage.Literals.BSL_CONTEXT_DEF_METHOD,
			BslContextDefPackage.Literals.BSL_CONTEXT_DEF_PROPERTY);
	}
	
	public int order()
	{
		return 4_000;
	}

	public Collection<EClass> orderBeforeEClass()
	{
		return List.of(
			McorePackage.Literals.DUALLY_NAMED_ELEMENT,
			McorePackage.Literals.NAMED_ELEMENT);
	}

}
