/*
 * Supplies translated names for event handler methods in BSL modules. A method qualifies when it
 * is flagged as an event, sits in one of ten module types, and its name matches an event that the
 * module's context definition offers. The matched event's English or Russian name is returned
 * according to the project's script variant. isSupported gates the other two methods, which cast
 * the object to Method without checking.
 */
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.ModuleType;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IComputedStringFeatureTranslationProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * One shared instance whose only state is the injected context definition service, which getEvents
 * reads.
 */
@Singleton
public class StandardEventNameTranslationProvider implements IComputedStringFeatureTranslationProvider
{
    @Inject
    private IBslModuleContextDefService contextDefService;

    public StandardEventNameTranslationProvider()
    {
    }

    @Override
    public boolean isSupported(EObject object)
    {
        if (object instanceof Method && ((Method)object).isEvent() && isSupportedModuleType(object))
            return true;

        return false;
    }

    @Override
    public boolean isComputedString(EObject object, EFeatureSettings stringFeature)
    {
        // Only the element's name feature is handled; for any other feature the name is reported
        // as not computed, and computeTranslatedString returns null.
        if (!stringFeature.equals(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME))
            return false;

        Method method = (Method) object;
        String handlerName = method.getName();
        List<Event> events = getEvents(method);
        if (events != null)
        {
            for (Event event : events)
            {
                // Either spelling of the event name counts, ignoring case, so a handler written in
                // either script language is recognized.
                if (handlerName.equalsIgnoreCase(event.getName()) || handlerName.equalsIgnoreCase(event.getNameRu()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String computeTranslatedString(EObject object, EFeatureSettings stringFeature,
            IProjectTranslationProvider translationProvider, TranslateLanguage language)
    {
        if (!stringFeature.equals(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME))
            return null;

        Method method = (Method) object;
        String handlerName = method.getName();
        List<Event> events = getEvents(method);
        if (events != null)
        {
            for (Event event : events)
            {
                if (handlerName.equalsIgnoreCase(event.getName()) || handlerName.equalsIgnoreCase(event.getNameRu()))
                {
                    // The handler's spelling only selects the event. For example, a handler
                    // matched by its English spelling in a project whose variant is RUSSIAN gets
                    // the Russian name back.
                    if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
                        return event.getNameRu();
                    else
                        return event.getName();
                }
            }
        }

        // Null when no event of the module matches the handler name.
        return null;
    }

    /**
     * Looks up the module's events by handler name without regard to case. A method outside any
     * Module yields an empty list, but an unknown name yields null from the map, which is why both
     * callers check for null.
     */
    private List<Event> getEvents(Method method)
    {
        Module module = EcoreUtil2.getContainerOfType(method, Module.class);
        if (module == null)
            return Lists.newArrayList();

        String handlerName = method.getName();
        Map<CaseInsensitiveString, List<Event>> eventHandlers =
                BslUtil.transformToMapOfEvent(contextDefService.getModuleEvents(module));

        return eventHandlers.get(new CaseInsensitiveString(handlerName));
    }

    /**
     * True only for the ten module types listed below; any other type, or an object outside a
     * Module, is rejected.
     */
    private boolean isSupportedModuleType(EObject object)
    {
        Module module = EcoreUtil2.getContainerOfType(object, Module.class);
        if (module == null)
            return false;

        ModuleType type = module.getModuleType();
        if (type.equals(ModuleType.COMMAND_MODULE)
                || type.equals(ModuleType.OBJECT_MODULE)
                || type.equals(ModuleType.MANAGER_MODULE)
                || type.equals(ModuleType.RECORDSET_MODULE)
                || type.equals(ModuleType.EXTERNAL_CONN_MODULE)
                || type.equals(ModuleType.MANAGED_APP_MODULE)
                || type.equals(ModuleType.ORDINARY_APP_MODULE)
                || type.equals(ModuleType.SESSION_MODULE)
                || type.equals(ModuleType.BOT_MODULE)
                || type.equals(ModuleType.WEB_SOCKET_CLIENT_MODULE))
            return true;

        return false;
    }
}
