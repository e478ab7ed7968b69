/*
 * Bundles the parameters, services, default language code and result action of one collecting run
 * into a single holder, so that FeaturesCollectorUtil.collectFeatures reads everything from one
 * argument. That method picks settings by the parameters' model and interface flags, reads values
 * in the default language, gets keys and computed flags from the services, and passes each
 * FeatureValue with its object to the add action. Every field is final and set once in the
 * constructor; the getters only read them back.
 */
package com.e1c.langtool.v8.dt.collector;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;

import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;

/**
 * The state of one collecting run, shared by the collectors of a resource.
 */
public class CollectingContext
{
    private final ICollectingParameters parameters;

    private final IFeatureValueCollectingService collectingService;

    private final IFeatureSettingsService settingsService;

    private final ITranslationFeatureKeyProvider featureKeyProvider;

    private final IComputedNameService computedNameService;

    /**
     * collectFeatures reads values under this code and fills it as the only language of each
     * value's strings.
     */
    private final String defaultLanguageCode;

    /**
     * Receives each collected value with the object it came from, once per setting that passes the
     * empty-value, key and model-type filters in collectFeatures.
     */
    private final BiConsumer<Object, FeatureValue> addAction;

    /**
     * Stored into each PersistableFeatureValue that collectFeatures builds; null when the
     * seven-argument constructor is used.
     */
    private final IFile resourceFile;

    public CollectingContext(ICollectingParameters parameters, IFeatureValueCollectingService collectingService,
        IFeatureSettingsService settingsService, ITranslationFeatureKeyProvider featureKeyProvider,
        IComputedNameService computedNameService, String defaultLanguageCode,
        BiConsumer<Object, FeatureValue> addAction)
    {
        // Delegates with a null resource file.
        this(parameters, collectingService, settingsService, featureKeyProvider, computedNameService,
            defaultLanguageCode, addAction, null);
    }

    public CollectingContext(ICollectingParameters parameters, IFeatureValueCollectingService collectingService,
        IFeatureSettingsService settingsService, ITranslationFeatureKeyProvider featureKeyProvider,
        IComputedNameService computedNameService, String defaultLanguageCode,
        BiConsumer<Object, FeatureValue> addAction, IFile resourceFile)
    {
        this.parameters = parameters;
        this.collectingService = collectingService;
        this.settingsService = settingsService;
        this.featureKeyProvider = featureKeyProvider;
        this.computedNameService = computedNameService;
        this.defaultLanguageCode = defaultLanguageCode;
        this.addAction = addAction;
        this.resourceFile = resourceFile;
    }

    public ICollectingParameters getParameters()
    {
        return parameters;
    }

    public IFeatureValueCollectingService getCollectingService()
    {
        return collectingService;
    }

    public IFeatureSettingsService getSettingsService()
    {
        return settingsService;
    }

    public ITranslationFeatureKeyProvider getFeatureKeyProvider()
    {
        return featureKeyProvider;
    }

    public IComputedNameService getComputedNameService()
    {
        return computedNameService;
    }

    public String getDefaultLanguageCode()
    {
        return defaultLanguageCode;
    }

    public BiConsumer<Object, FeatureValue> getAddAction()
    {
        return addAction;
    }

    public IFile getResourceFile()
    {
        return resourceFile;
    }
}
