package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.common.IModuleExtensionService;
import com._1c.g5.v8.dt.bsl.common.IModuleExtensionServiceProvider;
import com._1c.g5.v8.dt.bsl.contextdef.IBslModuleContextDefService;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Pragma;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.EcoreUtil2;

@Singleton
public class ExtensionModulePragmaValueProvider
{

    private final INamedEObjectNameProvider namedEObjectNameProvider;
    private final IModuleExtensionService moduleExtensionService;
    private final IBslModuleContextDefService contextDefService;

    @Inject
    public ExtensionModulePragmaValueProvider(INamedEObjectNameProvider namedEObjectNameProvider,
        IBslModuleContextDefService contextDefService)
    {
        super();
        this.namedEObjectNameProvider = namedEObjectNameProvider;
        // The extension service comes from a static provider instance rather than from injection,
        // unlike the other two collaborators.
        this.moduleExtensionService = IModuleExtensionServiceProvider.INSTANCE.getModuleExtensionService();
        this.contextDefService = contextDefService;
    }

    public String getTranslation(Pragma pragma,
        @NonNull IProjectTranslationProvider translationProvider)
    {
        Method extentionMethod = EcoreUtil2.getContainerOfType(pragma, Method.class);
        Map<Pragma, Method> methods = moduleExtensionService.getSourceMethod(extentionMethod);
        Method sourceMethod = methods.get(pragma);
        if (sourceMethod != null)
        {
            String replace = getReplaceText(sourceMethod, translationProvider);
            // A null or empty translation skips the event branch and ends at the raw value. A
            // translated name such as BeforeWrite becomes "\"BeforeWrite\"".
            if (StringUtils.isNotEmpty(replace))
            {
                return "\"" + replace + "\"";
            }
        }
        else if (extentionMethod.isEvent())
        {
            // The stored value carries its quotes, so they are stripped before the event lookup:
            // "\"OnOpen\"" becomes OnOpen.
            String eventName = pragma.getValue().replace("\"", "");
            Event event = getEvent(extentionMethod, eventName);

            if (event != null)
            {
                // The Russian script variant takes the event's Russian name; any other variant
                // takes the English name.
                if (translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN))
                {
                    return "\"" + event.getNameRu() + "\"";
                }
                else
                {
                    return "\"" + event.getName() + "\"";
                }
            }
        }
        // Fallback when no source method, event or translation is found; the original quoted text
        // is kept.
        return pragma.getValue();
    }

    private String getReplaceText(Method method,
        @NonNull IProjectTranslationProvider translationProvider)
    {
        // Only the second element of the pair, the translated name, is used; a null pair yields
        // null.
        Pair<String, String> find = namedEObjectNameProvider.getTranslatedName(method, translationProvider);
        
        if (find != null)
        {
            return find.getValue();
        }
        return null;
    }

    private Event getEvent(Method method, String value)
    {
        com._1c.g5.v8.dt.bsl.model.Module module = EcoreUtil2.getContainerOfType(method,
            com._1c.g5.v8.dt.bsl.model.Module.class);

        if (module == null)
            return null;

        Map<CaseInsensitiveString, List<Event>> moduleEvents =
            BslUtil.transformToMapOfEvent(contextDefService.getModuleEvents(module));

        // The map lookup ignores case. The loop then accepts only an event whose English or
        // Russian name equals the value, also ignoring case.
        List<Event> events = moduleEvents.get(new CaseInsensitiveString(value));

        if (events == null)
            return null;

        for (Event event : events)
        {
            if (value.equalsIgnoreCase(event.getName()) || value.equalsIgnoreCase(event.getNameRu()))
            {
                return event;
            }
        }
        return null;
    }
}
