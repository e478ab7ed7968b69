/*
 * Collects the parameters found in the default-language text of an NStr literal tagged
 * Replace-params as separate translatable feature values. collect first checks that model strings
 * are being collected and that the literal has a backing file. It then reads the default-language
 * entry, extracts its parameters with Utils.getParamsFromNls, and passes each non-empty parameter
 * to collectStringSingleParam. That method builds a persistable value keyed under the literal's
 * feature key and gives it to the context's add action when it fits the collect model type.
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
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class NstrParamCollector implements TypedStringLiteralFeatureValueCollector
{

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private IResourceLookup resourceLookup;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // This is the same test as in NstrParamContentProcessor, so parameters are collected for
        // the same literals whose parameters that processor translates.
        if (typeComputer.containsAnyType(types, new String[] { "NStr" }) && typeComputer.containsAnyType(types, //$NON-NLS-1$
            new String[] { "Replace-params" })) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }

    @Override
    public void collect(StringLiteral literal, CollectingContext context, IProgressMonitor monitor)
    {
        // Nothing is gathered unless the run collects model strings. A backing file is also
        // required, because its full path is stored in each value.
        if (!context.getParameters().isCollectModelStrings())
        {
            return;
        }
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
        {
            return;
        }
        String fullPath = file.getFullPath().toString();
        Map<String, String> nls = BslUtils.getNlsLocalStrings(literal);
        // Only the default-language entry is read. An absent or empty entry means there are no
        // parameters to collect.
        String nlsString = nls.get(context.getDefaultLanguageCode());
        if (StringUtils.isNullOrEmpty(nlsString))
        {
            return;
        }
        String[] params = Utils.getParamsFromNls(nlsString);
        for (int i = 0; i < params.length; i++)
        {
            String param = params[i];
            if (StringUtils.isNullOrEmpty(param))
            {
                continue;
            }
            collectStringSingleParam(literal, fullPath, context, param);
        }
    }

    private void collectStringSingleParam(StringLiteral literal, String fullPath,
        CollectingContext context, String param)
    {
        if (StringUtils.isNotEmpty(param))
        {
            Map<String, String> nls = Maps.newHashMap();
            // The key is the literal's feature key without its last segment, followed by the
            // parameter text and then "Param". Example: for parameter Customer the key ends in
            // Customer, Param.
            FeatureKey featureKey = context.getFeatureKeyProvider().getKey(literal).skipLast(1);
            FeatureValue paramValue = new PersistableFeatureValue(fullPath, featureKey.append(param).append("Param"), //$NON-NLS-1$
                BslFeatureSettings.Literals.STRING_LITERAL__PARAM, param, false);
            // The parameter itself is the only source text, stored under the default language
            // code. fillLocalStrings receives that map together with the run's language list.
            nls.put(context.getDefaultLanguageCode(), param);
            FeaturesCollectorUtil.fillLocalStrings(paramValue, nls, context.getParameters().getLanguages());
            // The value is handed to the add action only when isValidValueForCollectModelType
            // accepts its computed and tag flags for the configured collect model type.
            if (TranslationUtils.isValidValueForCollectModelType(paramValue.isComputedValue(), false, paramValue.isTag(),
                context.getParameters().getCollectModelType()))
            {
                context.getAddAction().accept(literal, paramValue);
            }
        }

    }

}
