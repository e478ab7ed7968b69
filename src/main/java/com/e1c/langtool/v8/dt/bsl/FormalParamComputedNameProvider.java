/*
 * Matches a method's formal parameter against the parameter list of the event that the method
 * handles. When a match is found, it supplies that parameter's name in the project's script
 * variant. isComputedString and computeTranslatedString share findEqualedParameter, which finds
 * the enclosing module and method and gets the event's ParamSet through getParamSet. It then
 * compares the formal parameter's name with the English and Russian names at the same index, or,
 * for form and common modules, at one index earlier.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleType;
import com._1c.g5.v8.dt.bsl.resource.BslEventsService;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.IComputedStringFeatureTranslationProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

public class FormalParamComputedNameProvider
 	implements IComputedStringFeatureTranslationProvider
{
	/**
	 * These substrings are searched for in an object module's platform URI by isBusinessProcess.
	 */
	private static final String BUSINESS_PRECESS = "BusinessProcess"; //$NON-NLS-1$

	private static final String BUSINESS_PRECESSES = "BusinessProcesses"; //$NON-NLS-1$

	@Inject
	private BslEventsService bslEventsService;

	@Inject
	private IBslModuleContextDefService contextDefService;

	@Override
	public boolean isSupported(EObject object)
	{
		return object instanceof FormalParam;
	}

	@Override
	public boolean isComputedString(EObject object, EFeatureSettings stringFeature)
	{
		Parameter equaledParam = findEqualedParameter((FormalParam)object);
		if (equaledParam != null)
		{
			return true;
		}

		return false;
	}

	@Override
	public String computeTranslatedString(EObject object, EFeatureSettings stringFeature,
			IProjectTranslationProvider translationProvider,
			TranslateLanguage language)
	{
		// we can generate a name based on script variant only
		if (!translationProvider.getProject().isChangeScriptVariant())
		{
			return null;
		}

		Parameter equaledParam = findEqualedParameter((FormalParam)object);
		if (equaledParam == null)
		{
			return null;
		}

		// The Russian script variant yields the Russian parameter name; any other variant yields
		// the English one.
		if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
		{
			// all Rus names must be filled
			return equaledParam.getNameRu();
		}
		else
		{
			return equaledParam.getName();
		}
	}

	private ParamSet getParamSet(Method method, Module module)
	{
		ModuleType type = module.getModuleType();
		// Form, common and business-process modules, plus HTTP, web and integration service
		// modules, look up handlers through the events service. All other modules use the module's
		// context-defined events.
		boolean isFormOrBpOrCommonModule = isFormOrCommonModule(type) || isBusinessProcess(module);
		int totalParams = method.getFormalParams().size();

		// calculate ParamSet differently for forms, business processes, common modules and services
		if (isFormOrBpOrCommonModule || ModuleType.HTTP_SERVICE_MODULE.equals(type) || ModuleType.WEB_SERVICE_MODULE.equals(type)
				|| ModuleType.INTEGRATION_SERVICE_MODULE.equals(type))
		{
			Map<CaseInsensitiveString, List<EObject>> basisEventHandlers =
					bslEventsService.getEventHandlers(module);
			List<EObject> handlers = basisEventHandlers.get(new CaseInsensitiveString(method.getName()));
			if (handlers == null)
			{
				return null;
			}

			for (EObject handler : handlers)
			{
				// Only the first handler that is an Event with a non-empty ParamSet is used; the
				// loop returns there.
				if (handler instanceof Event && !((Event) handler).getParamSet().isEmpty())
				{
					// This applies to form, common and business-process modules with more than one
					// parameter. If the event has no ParamSet for the full parameter count, the
					// set for one fewer is used. For example, a 3-parameter handler falls back to
					// actualParamSet(2).
					if (isFormOrBpOrCommonModule && totalParams > 1 && ((Event) handler).actualParamSet(totalParams) == null)
					{
						return ((Event) handler).actualParamSet(totalParams - 1);
					}
					else
					{
						return ((Event) handler).actualParamSet(totalParams);
					}
				}
			}

			return null;
		}
		else
		{
			Map<CaseInsensitiveString, List<Event>>	eventHandlers =
					BslUtil.transformToMapOfEvent(contextDefService.getModuleEvents(module));

			List<Event> events = eventHandlers.get(new CaseInsensitiveString(method.getName()));
			if (events == null || events.isEmpty())
			{
				return null;
			}

			// Only the first event registered under the method name (matched case-insensitively)
			// is consulted.
			return events.get(0).actualParamSet(totalParams);
		}
	}

	private boolean isFormOrCommonModule(ModuleType type)
	{
		if (ModuleType.FORM_MODULE.equals(type) || ModuleType.COMMON_MODULE.equals(type))
		{
			return true;
		}

		return false;
	}

	private boolean isBusinessProcess(Module module)
	{
		ModuleType moduleType = module.getModuleType();

		if (moduleType.equals(ModuleType.OBJECT_MODULE))
		{
			// A business process is recognised only by its object module's URI containing one of
			// the two names.
			String uri = EcoreUtil.getURI(module).toPlatformString(true);

			if (uri.contains(BUSINESS_PRECESS) || uri.contains(BUSINESS_PRECESSES))
			{
				return true;
			}
		}

		return false;
	}

	private Parameter findEqualedParameter(FormalParam formalParam)
	{
		Module module = EcoreUtil2.getContainerOfType(formalParam, Module.class);
		if (module == null)
		{
			return null;
		}

		boolean isFormOrCommonModule = isFormOrCommonModule(module.getModuleType());

		Method method = EcoreUtil2.getContainerOfType(formalParam, Method.class);

		// Try get Param set for method
		// This operation can raise exception.
		ParamSet paramSet = null;

		// An exception from getParamSet is logged and treated as having no ParamSet, so the
		// parameter is not matched.
		try
		{
			paramSet = getParamSet(method, module);
		}
		catch (Exception ex)
		{
			String message = MessageFormat.format("Error while get Param set for method: {0}", EcoreUtil.getURI(method));
			IStatus status = BslPlugin.createErrorStatus(message, ex);
			BslPlugin.log(status);
		}

		if (paramSet == null)
		{
			return null;
		}

		// This is the parameter's position in its own method; for example, the second parameter
		// has index 1.
		int index = method.getFormalParams().indexOf(formalParam);

		EList<Parameter> params = paramSet.getParams();

		// First try get param with the same index
		if (params != null && params.size() > index)
		{
			Parameter param = params.get(index);
			if (formalParam.getName().equals(param.getName())
					|| formalParam.getName().equals(param.getNameRu()))
			{
				return param;
			}
		}

		// Second, if this module is Form or CommonModule, get param with the previous index
		if (isFormOrCommonModule && params != null && params.size() >= index && index > 0)
		{
			Parameter param = params.get(index - 1);
			if (formalParam.getName().equals(param.getName())
					|| formalParam.getName().equals(param.getNameRu()))
			{
				return param;
			}
		}

		return null;
	}
}
