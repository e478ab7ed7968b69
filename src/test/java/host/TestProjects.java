package host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;

/**
 * Projects of the tests: a folder with the given files, imported by the started host runner.
 */
final class TestProjects
{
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
}
