package com.e1c.langtool.v8.dt.bsl.internal.naming;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Computes the extended feature keys of NStr literals: {@code NStr/<text>/<n>}, where the text is
 * the default language's and n counts the NStr literals of the module with that text, so that each
 * literal has a key of its own wherever it stands.
 */
public class BslNstrKeyComputer
{
    private static final String NSTR = "NStr"; //$NON-NLS-1$

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private IV8ProjectManager projectManager;

    /**
     * @param properties the translator properties of the literal's project, or null
     * @param provider the translation session when the key of a converted project is computed,
     *     or null
     * @param convertedCache the translations of literals into the converted project's default
     *     language, whose text the converted key takes, or null
     * @return the extended key, or null when the project does not enable extended keys or the
     *     literal has no text in the default language
     */
    public FeatureKey compute(StringLiteral literal, TranslatorProperties properties,
        AtomicReference<IProjectTranslationProvider> provider, Map<EObject, String> convertedCache)
    {
        String text = defaultText(literal);
        if (properties == null || !properties.isEnableExtendedNStrFeatureKeys() || StringUtils.isNullOrEmpty(text))
            return null;
        int number = 0;
        List<StringLiteral> literals = EcoreUtil2.eAllOfType(EcoreUtil2.getRootContainer(literal), StringLiteral.class);
        for (StringLiteral other : literals.subList(0, literals.indexOf(literal) + 1))
        {
            if (BslUtils.isNStr(other, typeComputer) && text.equals(defaultText(other)))
                number++;
        }
        String keyText = convertedCache != null ? convertedCache.get(literal) : text;
        return StringUtils.isNullOrEmpty(keyText) ? null
            : SegmentFeatureKey.create(List.of(NSTR, keyText, String.valueOf(number)));
    }

    private String defaultText(StringLiteral literal)
    {
        return BslUtils.getNlsLocalStrings(literal).get(FeaturesCollectorUtil.getDefaultLanguageCode(literal, projectManager));
    }
}
