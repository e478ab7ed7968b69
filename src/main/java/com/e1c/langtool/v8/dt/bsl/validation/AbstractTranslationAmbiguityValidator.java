package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.Environmental;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefBslCacheProvider;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.EcoreUtil2;

/**
 * базовый класс валидации неоднозначности перевода
 * при проверке ищет различные переводы проверяемого свойства/метода
 *
 */
public abstract class AbstractTranslationAmbiguityValidator //NOSONAR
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

	/** провайдер bsl кеша с определениями контекста */
	@Inject
	private ContextDefBslCacheProvider contextDefCacheProvider;

	/** настройки парсера **/
	@Inject
	private BslPreferences bslPreferences;

	@Inject
	private ITranslationStorageManager storageManager;

	/** параметры сбора */
	private CollectingParameters collectingParameters;

	/**
	 * сообщение об ошибке
	 */
	protected abstract String getMessageTemplate();

	/**
	 * проверяет объект на неоднозначность перевода
	 * @param object объект для проверки
	 * @param resultAcceptor акцептор для сообщений об ошибке
	 * @param parameters параметры запуска проверки
	 * @param monitor признак отмены
	 * @param translations карта, в которую складываются все найденные переводы
	 * @param translatingProject переводимый проект
	 * @param isEnglishScript true, если у проекта английский вариант встроенного языка
	 * @param environmental ресурс
	 * @param environments окружения
	 * @return true, если найдены различные переводы
	 */
	protected abstract boolean internalHasMultipleTranslations(EObject object,
			ResultAcceptor resultAcceptor,
			ICheckParameters parameters,
			IProgressMonitor monitor,
			Map<String, Set<String>> translations,
			ITranslatingProject translatingProject,
			boolean isEnglishScript,
			Environmental environmental,
			Environments environments);

	/**
	 * проверяет, нужно ли выполняется проверка на неоднозначность для указанного проекта
	 * @param project проект, для которого выполняется проверка переводов
	 * @return true, если проект настроен на перевод, у него есть языки модели и
	 *  вариант встроенного языка или основной язык отличается
	 *  от переводимых проектов
	 */
	protected boolean needValidation(IProject project)
	{
		// Without a project there is nothing to validate.
		if (project == null)
		{
			return false;
		}

		ITranslatingProject translatingProject = projectManager.getProject(project);
		// Validation runs only for a translating project that has model languages and some
		// translated project differing in script variant or default language.
		if (translatingProject.isTranslating()
				&& !translatingProject.getModelLanguages().isEmpty()
				&& (isScriptVariantChanged(translatingProject)
						|| isDefaultLanguageChanged(translatingProject)))
		{
			return true;
		}
		return false;
	}

	/**
	 * проверка перевода объекта на неоднозначность,
	 * для каждого имени с различными переводами добавляется сообщение об ошибке
	 *
	 * @param object объект для проверки
	 * @param resultAcceptor акцептор для сообщений об ошибке
	 * @param parameters параметры запуска проверки
	 * @param monitor признак отмены
	 *
	 */
	protected void checkTranslationAmbiguity(EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}

		IProject project = resourceLookup.getProject(object);
		if (project == null || !needValidation(project))
		{
			return;
		}

		// Keys are case-insensitive, so names differing only in case share one set and produce one
		// issue.
		Map<String, Set<String>> translations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (hasMultipleTranslations(object, resultAcceptor, parameters, monitor, translations))
		{
			String messageTemplate = getMessageTemplate();
			for (Map.Entry<String, Set<String>> entry : translations.entrySet())
			{
				if (monitor.isCanceled())
				{
					return;
				}

				// {0} receives the name and {1} the set's string form, for example "[Name,
				// Title]". The same translations are also passed to the issue as an array.
				String message = MessageFormat.format(messageTemplate, entry.getKey(), entry.getValue());
				Issue issue = new BslCheckIssue(message, getMessageFeature(), -1, entry.getValue().toArray(new String[] {}));
				resultAcceptor.addIssue(issue);
			}
		}
	}

	/**
	 * @param project проект с переводом
	 * @return настройки сбора объектов переводимой модели проекта
	 */
	protected ICollectingParameters getParameters(IProject project)
	{
		// Built on the first call and shared by every later call, whatever project is passed.
		if (collectingParameters ==  null)
		{
			collectingParameters = CollectingParameters.builder()
					.collectModel()
					.collectComputedStrings()
					.enableCache()
					.build();
		}
		return collectingParameters;
	}

	/**
	 * @param context объект, в контексте которого находится проверяемый метод
	 * @param isTranslatedToRussian true, если переводимый язык для условий сборки русский
	 * @return кеш определений контекста
	 */
	protected ContextDefCache getContextDefCache(EObject context, boolean isTranslatedToRussian)
	{
		return contextDefCacheProvider.getContextDefCache(context, isTranslatedToRussian);
	}

	/**
	 * @param object объект, для которого требуется определить загруженные окружения
	 * @return загруженные при построении AST env
	 */
	protected Environments getActualEnvs(EObject object)
	{
		return bslPreferences.getLoadEnvs(object);
	}

	/**
	 * проверяет, что изменен вариант встроенного языка
	 * @param project проект для которого осуществляется проверка
	 *
	 * @return true, если для любого переводимого проекта текущий
	 *   вариант конфигурации отличается от варианта основного языка,
	 *   используемого для перевода
	 */
	protected boolean isScriptVariantChanged(ITranslatingProject project)
	{
		// Without translated projects there is nothing to compare against, so the result is false.
		List<ITranslatedProject> translatedProjects = project.getTranslatedProjects();
		if (!translatedProjects.isEmpty())
		{
			IV8Project translatingV8Project = v8ProjectManager.getProject(project.getProject());
			if (translatingV8Project != null)
			{
				ScriptVariant translatingScriptVariant = translatingV8Project.getScriptVariant();
				for (ITranslatedProject translatedProject : translatedProjects)
				{
					ITranslatedV8Project translatedV8Project =
							translatedProject instanceof ITranslatedV8Project ? (ITranslatedV8Project)translatedProject : null;
					// Translated projects that are not V8 projects are ignored. One differing
					// variant is enough to return true.
					if (translatedV8Project != null && translatingScriptVariant != translatedV8Project.getScriptVariant())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * проверяет, что изменен основной язык
	 * @param project проект для которого осуществляется проверка
	 * @return true, если для любого переводимого проекта текущий
	 *   основной язык отличается от основного языка,
	 *   используемого для перевода
	 */
	protected boolean isDefaultLanguageChanged(ITranslatingProject project)
	{
		List<ITranslatedProject> translatedProjects = project.getTranslatedProjects();
		if (!translatedProjects.isEmpty())
		{
			IV8Project translatingV8Project = v8ProjectManager.getProject(project.getProject());
			if (translatingV8Project != null)
			{
				Language translatingDefaultLanguage = translatingV8Project.getDefaultLanguage();
				for (ITranslatedProject translatedProject : translatedProjects)
				{
					ITranslatedV8Project translatedV8Project = translatedProject instanceof ITranslatedV8Project
							? (ITranslatedV8Project)translatedProject
							: null;
					// The default languages are compared by their codes. A translated project that
					// is not a V8 project never counts as changed.
					if (translatedV8Project != null && !translatedV8Project.getDefaultLanguage().getLanguageCode().equals(translatingDefaultLanguage.getLanguageCode()))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * feature, для которого выводится сообщение
	 * @return настроечное свойство для показа сообщений
	 */
	protected abstract EStructuralFeature getMessageFeature();

	/**
	 * @param project проект для которого получается читатель справочника перевода
	 * @return читатель справочника переводов
	 */
	protected IProjectTranslationReader getReader(IProject project)
	{
		return storageManager.getTranslationReader(project);
	}

	//PRIVATE

	/**
	 *
	 * @param object проверяемый объект
	 * @param resultAcceptor акцептор результата
	 * @param parameters параметры запуска проверки
	 * @param monitor признак отмены
	 * @param translations переводы
	 * @return true, если найдены различные переводы
	 */
	private boolean hasMultipleTranslations(EObject object,
			ResultAcceptor resultAcceptor,
			ICheckParameters parameters,
			IProgressMonitor monitor,
			Map<String, Set<String>> translations)
	{
		// Without a project, or after cancellation, no translations are collected and the result
		// is false.
		IProject project = resourceLookup.getProject(object);
		if (project != null && !monitor.isCanceled())
		{
			ITranslatingProject translatingProject = projectManager.getProject(project);
			boolean isEnglishScript = isEnglishScriptVariantProject(project);
			Environmental environmental = EcoreUtil2.getContainerOfType(object, Environmental.class);
			// Only environments that were loaded for parsing and are also declared by the
			// enclosing container are considered.
			Environments environments = getActualEnvs(object).intersect(environmental.environments());
			return internalHasMultipleTranslations(object, resultAcceptor, parameters, monitor, translations, translatingProject, isEnglishScript, environmental, environments);
		}
		return false;
	}

	/**
	 * @param project проверяемый проект
	 * @return true, если у проекта английский вариант встроенного языка
	 */
	private boolean isEnglishScriptVariantProject(IProject project)
	{
		// A project that is not a V8 project is treated as not having an English script.
		IV8Project v8Project = v8ProjectManager.getProject(project);
		if (v8Project != null && v8Project.getScriptVariant() == ScriptVariant.ENGLISH)
		{
			return true;
		}
		return false;
	}
}
