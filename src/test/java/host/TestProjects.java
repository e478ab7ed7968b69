package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;

/**
 * Projects of the tests: a folder with the given files, imported by the started host runner.
 */
final class TestProjects
{
    private static final String RUSSIAN = "defaultLanguage=ru\nlanguages=ru,en\nscriptVariant=RUSSIAN\n";

    /** A job of the host runner that prints to the stream. */
    interface Job
    {
        void run(PrintStream out) throws Exception;
    }

    private TestProjects()
    {
    }

    /**
     * @param files paths relative to the project's folder, each followed by its text
     */
    static IProject create(String name, String... files) throws Exception
    {
        Host.start();
        Path dir = Files.createTempDirectory("projects").resolve(name);
        for (int i = 0; i < files.length; i += 2)
        {
            Path file = dir.resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        Files.createDirectories(dir);
        return Host.importProject(dir);
    }

    /**
     * @return a project of a Russian configuration (languages ru, en) with the module
     *     {@code Module.bsl} and the other files
     */
    static IProject russian(String name, String module, String... files) throws Exception
    {
        String[] all = new String[files.length + 4];
        all[0] = "configuration.properties";
        all[1] = RUSSIAN;
        all[2] = "Module.bsl";
        all[3] = module;
        System.arraycopy(files, 0, all, 4, files.length);
        return create(name, all);
    }

    /** @return what the job prints */
    static String print(Job job) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        job.run(new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }
}
