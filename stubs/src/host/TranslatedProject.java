package host;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the program that loads the plug-in: a translated project, generated from a
 * translating project in one of its languages; its configuration is read as any project's.
 */
public class TranslatedProject
    implements ITranslatedV8Project
{
    private final IProject project;

    private final ITranslatingProject sourceProject;

    private final Configuration configuration;

    private final ScriptVariant sourceScriptVariant;

    public TranslatedProject(IProject project, ITranslatingProject sourceProject, V8Projects projects)
    {
        this.project = project;
        this.sourceProject = sourceProject;
        this.configuration = projects.configuration(project);
        this.sourceScriptVariant = projects.getProject(sourceProject.getProject()).getScriptVariant();
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public ITranslatingProject getSourceProject()
    {
        return sourceProject;
    }

    @Override
    public TranslateLanguage getDefaultLanguage()
    {
        return LoadingServices.language(configuration.getDefaultLanguage());
    }

    @Override
    public List<TranslateLanguage> getInterfaceLanguages()
    {
        List<TranslateLanguage> languages = new ArrayList<>(List.of(getDefaultLanguage()));
        for (Language language : configuration.getLanguages())
        {
            if (language != configuration.getDefaultLanguage())
                languages.add(LoadingServices.language(language));
        }
        return languages;
    }

    @Override
    public Iterable<Language> getLanguages()
    {
        return configuration.getLanguages();
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        return configuration.getScriptVariant();
    }

    @Override
    public boolean isChangeDefaultLanguage()
    {
        return !getDefaultLanguage().equals(sourceProject.getDefaultLanguage());
    }

    @Override
    public boolean isChangeScriptVariant()
    {
        return getScriptVariant() != sourceScriptVariant;
    }
}
