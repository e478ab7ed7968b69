/*
 * Decides whether a string literal holds NStr-style content. The first line must start with the
 * default language code, and the joined lines must parse as a parameter string whose entry for
 * that code is not blank. The default language comes from the literal's configuration, or failing
 * that from its project. Literals that already carry context types are never matched. The
 * supported type is "NStr", with order 12000.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.V8ParametersStringParser;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com.e1c.langtool.common.StringUtils;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/** Определение содержимого с NStr() форматом */
public class NstrContentTypeComputer implements ContentTypeComputer
{
    @Inject
    private IConfigurationProvider configurationProvider;

    @Inject
    private IV8ProjectManager projectManager;

    /**
     * This is the ordering value reported to the content-type framework. NstrFormatTypeComputer
     * reports 2000.
     */
    public int order() {
        return 12000;
    }

    public @NonNull String getSupportedType() {
        return "NStr"; //$NON-NLS-1$
    }

    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content, Collection<LiteralType> contextTypes)
    {
        // A literal that already has context types is never treated as NStr content.
        if(!contextTypes.isEmpty()) {
            return false;
        }

        // A null or blank code means no default language could be found, and the literal is
        // rejected.
        String defalultLanguageCode = getDefaulLanguageCode(literal);
        if (defalultLanguageCode == null || defalultLanguageCode.isBlank())
        {
            return false;
        }
        // This prefix test runs before parsing. For default code ru, content starting with ru
        // passes, while content starting with another code is rejected even if a ru entry follows.
        boolean hasDefaultLanguageKey = content.get(0).startsWith(defalultLanguageCode);
        if (hasDefaultLanguageKey)
        {
            // The lines are concatenated without separators and parsed as one parameter string.
            // Only a successful parse with a non-blank value for the default code counts.
            V8ParametersStringParser parser = new V8ParametersStringParser(String.join("", content)); //$NON-NLS-1$
            if (parser.getStatus().isOK())
            {
                String localString = parser.getParameters().get(defalultLanguageCode);
                return !StringUtils.isBlank(localString);
            }
        }
        return false;
    }

    private String getDefaulLanguageCode(@NonNull StringLiteral literal)
    {
        // The configuration's default language is used first and the project's is the fallback.
        // Null means neither is known.
        Configuration configuration = configurationProvider.getConfiguration(literal);
        if (configuration != null && configuration.getDefaultLanguage() != null)
        {
            return configuration.getDefaultLanguage().getLanguageCode();
        }
        
        IV8Project project = projectManager.getProject(literal);
        if (project != null && project.getDefaultLanguage() != null)
        {
            return project.getDefaultLanguage().getLanguageCode();
        }
        return null;
    }

}
