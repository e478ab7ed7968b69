/*
 * Decides whether a string literal used in an NStr context should also get the "Replace-params"
 * content type. A literal qualifies only when all of these hold: the NStr type is among its
 * context types, its NLS local strings are not empty, a default language code can be found, and
 * the string for that code yields at least one parameter from Utils.getParamsMapFromNls. The
 * default language comes from the configuration if it has one, and otherwise from the V8 project.
 * Both are resolved from the literal through injected services.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class NstrParamTypeComputer
    implements ContentTypeComputer
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private IConfigurationProvider configurationProvider;
    @Inject
    private IV8ProjectManager projectManager;

    @Override
    public int order()
    {
        // Position of this computer among the other content type computers. The package-query
        // computer uses 6000 and the union computers use 8000 and 9000.
        return 11000;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Replace-params";
    }

    @Override
    public boolean computeWithAnnotations(Collection<LiteralType> types)
    {
        // The type is computed from annotations only when the NStr type is among the given types.
        return types.contains(typeComputer.getType("NStr"));
    }

    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
        Collection<LiteralType> contextTypes)
    {
        if (!typeComputer.containsAnyType(contextTypes, "NStr"))
        {
            return false;
        }

        // Maps language codes to local strings. An empty map means no language strings were found,
        // so there is nothing to check.
        Map<String, String> nls = BslUtils.getNlsLocalStrings(literal);
        if (nls.isEmpty())// NOSONAR
        {
            return false;
        }

        String defaultLanguageCode = getDefaulLanguageCode(literal);
        if (defaultLanguageCode == null) // NOSONAR
        {
            return false;
        }

        // Only the default-language string is checked. If the code is "en" and the "en" string
        // yields parameters, the map is non-empty and the literal is accepted. A null or empty
        // "en" string rejects it.
        String nlsString = nls.get(defaultLanguageCode);
        if (StringUtils.isNullOrEmpty(nlsString))
        {
            return false;
        }
        return !Utils.getParamsMapFromNls(nlsString).isEmpty();
    }

    private String getDefaulLanguageCode(@NonNull StringLiteral literal)
    {
        // The configuration's default language takes precedence. The project's default language is
        // used only when the configuration or its default language is null. When neither is
        // available the method returns null, and the caller rejects the literal.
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
