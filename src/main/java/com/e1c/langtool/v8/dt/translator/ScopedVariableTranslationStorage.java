package com.e1c.langtool.v8.dt.translator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The translations given to the variables of each method of each module in a translation session,
 * to find two variables of one method that would get the same name.
 */
public class ScopedVariableTranslationStorage
    implements SessionCache
{
    private final Map<String, ModuleStorage> modules = new ConcurrentHashMap<>();

    public ModuleStorage getModuleStorage(String moduleUniqueName)
    {
        return modules.computeIfAbsent(moduleUniqueName, name -> new ModuleStorage());
    }

    @Override
    public void clear()
    {
        modules.clear();
    }

    /**
     * The variables of one module: for each method, each translation with the variables given it.
     */
    public static class ModuleStorage
    {
        private final Map<String, Map<String, Set<String>>> methods = new HashMap<>();

        public synchronized void putTranslation(String methodName, String translation, String variableName)
        {
            methods.computeIfAbsent(methodName, m -> new HashMap<>())
                .computeIfAbsent(translation.toLowerCase(Locale.ROOT), t -> new HashSet<>())
                .add(variableName.toLowerCase(Locale.ROOT));
        }

        /** @return whether another variable of the method is given the translation */
        public synchronized boolean hasMultipleTranslation(String methodName, String translation, String variableName)
        {
            Set<String> variables =
                methods.getOrDefault(methodName, Map.of()).getOrDefault(translation.toLowerCase(Locale.ROOT), Set.of());
            return variables.stream().anyMatch(v -> !v.equals(variableName.toLowerCase(Locale.ROOT)));
        }
    }
}
