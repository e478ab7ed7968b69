package host;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.naming.FeatureKeyMigrationnExtension;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage.Type;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the program that loads the plug-in: the translation storages of a project, files
 * of its folder. {@code translations/<lang>.dict} is the context storage: a value's project
 * relative path and feature key, joined by {@code /}, {@code =} its translation;
 * {@code translations/<lang>.common.dict} is the common one: a source text {@code =} its
 * translation. Both are UTF-8 properties files. A key not stored is looked up under its former
 * forms, which the key computers registered on {@code host.keyComputers} give. A storage adds the
 * translations it is given to the end of these files.
 */
public class Storages
    implements ITranslationStorageManager
{
    @Override
    public IProjectTranslationReader getTranslationReader(IProject project)
    {
        return (key, language, types) -> {
            for (Type type : types.length == 0 ? Type.values() : types)
            {
                String translation = type == Type.COMMON ? load(project, language, true).getProperty(key.getValue())
                    : key instanceof ContextTranslationKey && ((ContextTranslationKey)key).getResourceId() != null
                        ? context(project, (ContextTranslationKey)key, language) : null;
                if (translation != null)
                    return translation;
            }
            return null;
        };
    }

    private static String context(IProject project, ContextTranslationKey key, TranslateLanguage language)
    {
        Properties storage = load(project, language, false);
        String translation = storage.getProperty(key(key, key.getFeatureKey()));
        if (translation != null)
            return translation;
        for (Object computer : Extensions.of("keyComputers", Object.class)) //$NON-NLS-1$
        {
            if (computer instanceof FeatureKeyMigrationnExtension && ((FeatureKeyMigrationnExtension)computer).isSupport(key))
            {
                for (FeatureKey old : ((FeatureKeyMigrationnExtension)computer).getOldFeatureKeys(key.getFeatureKey()))
                {
                    if (storage.getProperty(key(key, old)) != null)
                        return storage.getProperty(key(key, old));
                }
            }
        }
        return null;
    }

    /**
     * @param stored gets the lines stored, each {@code <lang>: key=translation}
     * @return the storage of the project, which adds each translation to the context storage of
     *     its language, under the value's key, or to the common one for a key without a context
     */
    public static Storage storage(IProject project, StringBuilder stored)
    {
        return (key, language, translation) -> {
            String line = (key instanceof ContextTranslationKey ? escape(key(key, ((ContextTranslationKey)key).getFeatureKey()))
                : escape(key.getValue())) + "=" + escape(translation) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            Path file = project.getLocation().toFile().toPath().resolve("translations") //$NON-NLS-1$
                .resolve(language.getLanguageCode() + (key instanceof ContextTranslationKey ? ".dict" : ".common.dict")); //$NON-NLS-1$ //$NON-NLS-2$
            try
            {
                Files.createDirectories(file.getParent());
                String start = Files.exists(file) && !Files.readString(file, StandardCharsets.UTF_8).matches("(?s)|.*\n") //$NON-NLS-1$
                    ? "\n" : ""; //$NON-NLS-1$
                Files.writeString(file, start + line, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            stored.append(language.getLanguageCode()).append(": ").append(line); //$NON-NLS-1$
        };
    }

    /** @return the key of a value in the context storage */
    public static String key(TranslationKey key, FeatureKey featureKey)
    {
        String path = ((ContextTranslationKey)key).getResourceId().removeFirstSegments(1).toString();
        return path + "/" + featureKey; //$NON-NLS-1$
    }

    /** @return the text escaped as a key or a value of a properties file */
    public static String escape(String text)
    {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray())
            escaped.append(c == '\n' ? "\\n" : "=:# !\\".indexOf(c) >= 0 ? "\\" + c : String.valueOf(c)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return escaped.toString();
    }

    private static Properties load(IProject project, TranslateLanguage language, boolean common)
    {
        Properties storage = new Properties();
        Path file = project.getLocation().toFile().toPath().resolve("translations") //$NON-NLS-1$
            .resolve(language.getLanguageCode() + (common ? ".common.dict" : ".dict")); //$NON-NLS-1$ //$NON-NLS-2$
        if (Files.exists(file))
        {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
            {
                storage.load(reader);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return storage;
    }
}
