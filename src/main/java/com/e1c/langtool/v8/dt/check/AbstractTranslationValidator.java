package com.e1c.langtool.v8.dt.check;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.BslFeaturesCollector;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Base of the checks of the translations of a module's objects: the values the collecting path
 * gives an object (its own, not those of the objects in it) in the feature a check reports on, but
 * the computed ones, need a stored translation into each model language of its translating
 * project; a value without one is reported, with the languages it lacks, on that feature.
 */
public abstract class AbstractTranslationValidator
    extends BasicCheck
{
    @Inject
    protected IResourceLookup resourceLookup;

    @Inject
    protected IV8ProjectManager v8ProjectManager;

    @Inject
    protected ITranslatingProjectManager projectManager;

    @Inject
    protected ITranslationFeatureKeyProvider featureKeyProvider;

    @Inject
    protected IFeatureSettingsService settingsService;

    @Inject
    protected IComputedNameService computedNameService;

    @Inject
    protected IFeatureValueCollectingService collectingService;

    @Inject
    private ITranslationStorageManager storageManager;

    @Override
    protected void configureCheck(CheckConfigurer builder)
    {
        // the checks configure themselves
    }

    @Override
    protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        IProgressMonitor monitor)
    {
        check(object, resultAcceptor, parameters, new TranslationValidatorContext(object), monitor);
    }

    /** Checks the translations of the object's features; a check may read its project from the context. */
    protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        TranslationValidatorContext context, IProgressMonitor monitor)
    {
        if (object instanceof EObject)
            checkTranslation((EObject)object, resultAcceptor, parameters, monitor);
    }

    /** Reports each feature of the object without a translation into the model languages. */
    protected void checkTranslation(EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        IProgressMonitor monitor)
    {
        IProject project = resourceLookup.getProject(object);
        ITranslatingProject translatingProject = project == null ? null : projectManager.getProject(project);
        if (translatingProject == null || !translatingProject.isTranslating())
            return;
        List<TranslateLanguage> languages = translatingProject.getModelLanguages();
        if (languages.isEmpty())
            return;
        BslFeaturesCollector.create(object, getParameters(project, parameters), (owner, featureValue) -> {
            FeatureSettings settings = featureValue.getContextKey().getFeatureSettings();
            if (owner != object || StringUtils.isBlank(featureValue.getContextKey().getValue())
                || !(settings instanceof EFeatureSettings)
                || ((EFeatureSettings)settings).getEFeature() != getMessageFeature(settings))
                return;
            Set<String> missing = new LinkedHashSet<>();
            for (TranslateLanguage language : languages)
            {
                if (TranslationUtils.isValidFeatureForLanguage(featureValue.getContextKey().getFeatureSettings(), language)
                    && StringUtils.isNullOrEmpty(
                        getTranslation(project, featureValue, language, object, resultAcceptor, parameters))
                    && !featureValue.isComputedValue())
                    missing.add(language.getName());
            }
            if (!missing.isEmpty())
                addNoTranslationMessage(object, resultAcceptor, featureValue.getContextKey().getValue(),
                    featureValue.getContextKey().getFeatureKey(), featureValue.getContextKey().getFeatureSettings(),
                    missing);
        }).process(monitor);
    }

    /**
     * @return the parameters of collecting the features of the project's objects to check: the
     *     computed ones too, whose translations are checked but not required
     */
    protected ICollectingParameters getParameters(IProject project, ICheckParameters parameters)
    {
        return CollectingParameters.builder().collectModel().collectInterface().collectComputedStrings().build();
    }

    /** @return the stored translation of the feature value into the language, or an empty string */
    protected String getTranslation(IProject project, FeatureValue featureValue, TranslateLanguage language,
        EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters)
    {
        String translation = getReader(project).getStoredTranslation(featureValue.getContextKey(), language);
        return translation == null ? "" : translation; //$NON-NLS-1$
    }

    protected IProjectTranslationReader getReader(IProject project)
    {
        return storageManager.getTranslationReader(project);
    }

    /** Reports the value of the key without a translation into the languages. */
    protected void addNoTranslationMessage(EObject object, ResultAcceptor resultAcceptor, String value,
        FeatureKey key, FeatureSettings featureSettings, Collection<String> languages)
    {
        String message = MessageFormat.format(Messages.AbstractTranslationValidator_No_translation_for_value_in_key_into_languages,
            value, key, String.join(", ", languages)); //$NON-NLS-1$
        resultAcceptor.addIssue(new BslCheckIssue(message, getMessageFeature(featureSettings), -1,
            languages.toArray(new String[0])));
    }

    /** @return the feature of the checked object the issue of a value of the setting is on */
    protected EStructuralFeature getMessageFeature(FeatureSettings settings)
    {
        return settings instanceof EFeatureSettings ? ((EFeatureSettings)settings).getEFeature() : null;
    }

    /**
     * What a check of an object knows besides it: the project of the object and the lookup of
     * resources.
     */
    protected class TranslationValidatorContext
    {
        private final IProject project;

        protected TranslationValidatorContext(Object object)
        {
            project = object instanceof EObject ? resourceLookup.getProject((EObject)object) : null;
        }

        public IProject getProject()
        {
            return project;
        }

        public IResourceLookup getResourceLookup()
        {
            return resourceLookup;
        }
    }
}
