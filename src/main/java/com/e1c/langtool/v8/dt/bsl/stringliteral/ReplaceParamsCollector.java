/*
 * Collects translatable parameter names from string literals typed "Replace-params" but not
 * "NStr". collectContent walks every line of the literal, extracts its parameters with
 * Utils.getParamsMapFromNls and hands each parameter name to collectStringSingleParam. That method
 * builds a persistable value, fills its per-language strings and passes it to the context's add
 * action if the collect model type accepts it. Each key is the literal's key with the last segment
 * replaced by the parameter name and "Param", which matches what ReplaceParamsContentProcessor
 * looks up.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.Utils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReplaceParamsCollector extends AbstractStringLiteralLinesCollector
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private IResourceLookup resourceLookup;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        // A literal typed "NStr" is excluded even when it also holds parameters.
        if (!typeComputer.containsAnyType(stringLiteralTypes, "NStr")
                && typeComputer.containsAnyType(stringLiteralTypes, "Replace-params"))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void collectContent(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
    {
        // Nothing is collected unless the run is set to collect model strings.
        if (!context.getParameters().isCollectModelStrings())
        {
            return;
        }
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return;
        }
        String featureLocation = file.getFullPath().toString();
        // The last segment of the literal's key is dropped once here; each parameter then appends
        // its own name and "Param".
        FeatureKey featureKey = context.getFeatureKeyProvider().getKey(literal).skipLast(1);
        List<String> lines = literal.lines(false);
        for (String line : lines)
        {

            Map<String, String> params = Utils.getParamsMapFromNls(line);
            // A parameter name that appears on several lines is passed on once per line, with no
            // deduplication here.
            for (Map.Entry<String, String> param : params.entrySet())
            {
                collectStringSingleParam(literal, featureKey, featureLocation, context, param.getKey());
            }
        }
    }

    private void collectStringSingleParam(StringLiteral literal, FeatureKey featureKey, String featureLocation,
            CollectingContext context, String param)
    {
        // An empty parameter name is skipped.
        if (StringUtils.isNotEmpty(param))
        {
            Map<String, String> localeStrings = Maps.newHashMap();
            FeatureValue paramValue = new PersistableFeatureValue(featureLocation,
                    featureKey.append(param).append("Param"), BslFeatureSettings.Literals.STRING_LITERAL__PARAM, param,
                    false);
            // The parameter name itself is stored as the default-language text before the
            // configured languages are filled in.
            localeStrings.put(context.getDefaultLanguageCode(), param);
            FeaturesCollectorUtil.fillLocalStrings(paramValue, localeStrings, context.getParameters().getLanguages());

            // The value was created as not computed, so the filter decides on that flag, the
            // value's tag flag and the run's collect model type.
            if (TranslationUtils.isValidValueForCollectModelType(paramValue.isComputedValue(),
                    false,
                    paramValue.isTag(),
                    context.getParameters().getCollectModelType()))
            {
                context.getAddAction().accept(literal, paramValue);
            }

        }

    }

    /**
     * Tells the parent collector to treat this literal's lines as computed by default.
     */
    @Override
    protected boolean isLinesComputedByDefault()
    {
        return true;
    }
}
