/*
 * Rewrites a dotted full-name string literal, such as Catalog.Items, into translated form when the
 * project changes its script variant or its default language. process splits the literal into key
 * segments. With fewer than two segments it falls back to whole-line translation from the base
 * class. When every segment is non-blank, it first looks the whole path up in the EMF index as a
 * DB view element and then as a metadata object, building the result from the symbolic name
 * service. If neither lookup finds anything, each segment is translated on its own, and the joined
 * result replaces the name in the literal's first line.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.modeling.xtext.scoping.ISliceFilter;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexProvider;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.metadata.dbview.DbViewElement;
import com._1c.g5.v8.dt.metadata.dbview.DbViewPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Translation string like Catalog.Items.ItemName
 */
public class FullNameContentProcessor
    extends AbstractStringLiteralLinesProcessor
{
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    @Inject
    private InternalizeDbViewTermsProvider internalizeDbViewTermsProvider;
    @Inject
    private ITranslationFeatureKeyProvider translationKeyProvider;
    @Inject
    private IBmEmfIndexManager bmEmfIndexManager;
    @Inject
    private ITranslatedSymbolicNameService translatedSymbolicNameService;
    @Inject
    private INamedEObjectNameProvider namedEObjectNameProvider;

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        // Accepts literals whose computed types include "Full-name", the type that
        // FullNameTypeComputer reports.
        return typeComputer.containsAnyType(types, "Full-name"); //$NON-NLS-1$
    }

    @Override
    public List<String> process(StringLiteral literal, Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider, TranslateLanguage language, CancelIndicator monitor)
    {
        List<String> lines = literal.lines(false);
        boolean isChangeScriptVariant = translationProvider.getProject().isChangeScriptVariant();
        boolean isChangeDefaultLanguage = translationProvider.getProject().isChangeDefaultLanguage();
        // If the project changes neither the script variant nor the default language, no segment
        // would change, so the raw lines come back untouched.
        if (!isChangeScriptVariant && !isChangeDefaultLanguage)
        {
            return lines;
        }
        // getNameSegments returns an empty array for blank content or for any non-empty segment
        // that is not a key. Such literals, and single words, therefore take the whole-line branch
        // below.
        String[] names = getNameSegments(literal);

        if (names.length < 2)
        { // full translate
            // The stored-priority check picks between plain and context-based line translation. An
            // empty result means nothing was found, so the original lines are kept.
            boolean priority = isStringLiteralLinesFullTranslationStoredPriority(literal);
            List<String> newLines = priority ? getLineTranslation(literal, lines, types, translationProvider, language,
                monitor) : getContextLineTranslation(literal, lines, types, translationProvider, language, monitor);
            if (newLines.isEmpty())
                return lines;
            return newLines;
        }

        // Holds one entry per segment in the same positions as names. It is replaced or filled
        // below and finally joined with dots.
        String[] translated = new String[names.length];

        // Decides whether the Russian or the English name of a DB view element is used as the
        // script-variant translation.
        boolean isRussian = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
        IProject sourceProject = translationProvider.getProject().getSourceProject().getProject();
        IBmEmfIndexProvider imdexProvider = bmEmfIndexManager.getEmfIndexProvider(sourceProject);
        // isQualifiedName needs every segment non-blank. For example, "Catalog.Items" takes the
        // whole-path lookup, while "Catalog..Items" goes straight to per-segment translation.
        if (isQualifiedName(names))
        {
            // try to find total objects
            QualifiedName fqn = QualifiedName.create(names);
            // QuerySchemas.QuerySchemaColumns
            Iterable<IEObjectDescription> result =
                imdexProvider.getEObjectIndexByType(DbViewPackage.Literals.DB_VIEW_ELEMENT, fqn, true);

            // Only the first index hit is used, even if the qualified name matches several
            // elements.
            Iterator<IEObjectDescription> iterator = result.iterator();
            if (iterator.hasNext())
            {
                IEObjectDescription desc = iterator.next();
                DbViewElement dbView = (DbViewElement)desc.getEObjectOrProxy();
                // An index hit may be an unresolved proxy. It is resolved through the literal's
                // resource set before its names are read.
                if (dbView.eIsProxy())
                {
                    dbView = (DbViewElement)EcoreUtil.resolve(dbView, literal);
                }
                // Both language names are split so they can be compared segment by segment with
                // the literal.
                String[] name = dbView.getName().split("\\."); //$NON-NLS-1$
                String[] nameRu = dbView.getNameRu().split("\\."); //$NON-NLS-1$
                String translation =
                    translatedSymbolicNameService.generateSymbolicName(dbView, literal, null, translationProvider);
                String[] translatedNames = translation.split("\\."); //$NON-NLS-1$
                // The array for the project's script variant becomes the starting result, so
                // segments the loop leaves alone keep that variant's text.
                translated = isRussian ? nameRu : name;
                // Translation happens only when the chosen name and the symbolic name have as many
                // segments as the literal. Otherwise the original lines are returned and no
                // per-segment fallback runs.
                if (translated.length == names.length && translatedNames.length == names.length)
                {
                    for (int i = 0; i < names.length; i++)
                    {
                        // A segment spelled the same in both languages, ignoring case, is treated
                        // as not translated. On a default-language change it takes the
                        // symbolic-name segment. A segment that differs between languages takes
                        // the script-variant name when the script variant changes.
                        if (name[i].equalsIgnoreCase(nameRu[i]) && isChangeDefaultLanguage)
                        { // not translate
                            translated[i] = fixKeyTranslationCase(names[i], translatedNames[i]);
                        }
                        else if (!name[i].equalsIgnoreCase(nameRu[i]) && isChangeScriptVariant)
                        { // translate
                            translated[i] = fixKeyTranslationCase(names[i], translated[i]);
                        }
                    }
                    return Arrays.asList(formatStringLiteralTranslation(literal, names, translated));
                }
                else
                {
                    return lines;
                }
            }
            else
            {
                // try to find MdObject
                result = imdexProvider.getEObjectIndexByType(MdClassPackage.Literals.MD_OBJECT, fqn, true);
                // This metadata-object lookup runs only when no DB view element matched the
                // qualified name.
                iterator = result.iterator();
                if (iterator.hasNext())
                {
                    IEObjectDescription desc = iterator.next();
                    MdObject mdObject = (MdObject)desc.getEObjectOrProxy();
                    if (mdObject.eIsProxy())
                    {
                        mdObject = (MdObject)EcoreUtil.resolve(mdObject, literal);
                    }
                    String name =
                        translatedSymbolicNameService.generateSymbolicName(mdObject, literal, null, translationProvider);
                    translated = name.split("\\."); //$NON-NLS-1$
                    // The loop is bounded by both lengths, so a symbolic name with a different
                    // segment count cannot go out of range. For example, with 2 literal segments
                    // and 3 translated ones, the third stays as generated.
                    for (int i = 0; i < translated.length && i < names.length; i++)
                    {
                        translated[i] = fixKeyTranslationCase(names[i], translated[i]);
                    }
                    return Arrays.asList(formatStringLiteralTranslation(literal, names, translated));
                }
            }
        }

        // hasDbViewTerm records that some segment matched an internalized DB view term, which
        // enables the second-segment view lookup. hasTranslation decides whether the joined
        // segments or the base-class fallback are returned.
        boolean hasDbViewTerm = false;
        boolean hasTranslation = false;

        // The workspace path of the literal's file is the resource part of each stored-translation
        // key built below.
        URI uri = EcoreUtil.getURI(literal);
        IPath path = new Path(uri.trimFragment().toPlatformString(true));
        String fullPath = path.toString();
        FeatureKey objectKey = translationKeyProvider.getKey(literal);
        // Dropping the literal's last key element and then appending the segment and "Key" gives
        // the same key shape that KeysCollector.createFeatureValue stores. Translations collected
        // for keys are therefore found here.
        FeatureKey featureKey = objectKey.skipLast(1);

        String firstName = null;

        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            // Each position starts with its original segment, so blank or untranslated segments
            // pass through unchanged.
            translated[i] = name;
            if (StringUtils.isNullOrEmpty(name))
            {
                continue;
            }
            if (firstName == null)
            {
                firstName = name;
            }
            String translation = null;

            // On a script-variant change, the internalized term for the target variant is the
            // translation. Otherwise the lookup uses the other variant, and a hit keeps the
            // segment's own text while still counting as a DB view term.
            if (isChangeScriptVariant)
            {
                translation =
                    internalizeDbViewTermsProvider.getInternalizeEnumValue(name, isRussian);
            }
            else
            {
                translation =
                    internalizeDbViewTermsProvider.getInternalizeEnumValue(name, !isRussian);
                if (StringUtils.isNotEmpty(translation))
                {
                    translation = name;
                }
            }
            if (StringUtils.isNotEmpty(translation))
            {
                translation = fixKeyTranslationCase(name, translation);
                translated[i] = translation;
                hasDbViewTerm = true;
                hasTranslation = true;
            }
            else if (firstName != null && firstName.equalsIgnoreCase(name))
            {
                // This branch runs for the first non-empty segment, or a later one equal to it
                // ignoring case, when it was not a DB view term. It searches for metadata objects
                // whose last name segment matches and uses the first object's translated name.
                Collection<ISliceFilter> filter = Lists.<ISliceFilter> newArrayList((desc) ->
                {
                    return name.equalsIgnoreCase(desc.getName().getLastSegment());
                });

                Iterable<IEObjectDescription> result =
                    imdexProvider.getEObjectIndexByType(MdClassPackage.Literals.MD_OBJECT, filter);

                Iterator<IEObjectDescription> iterator = result.iterator();
                if (iterator.hasNext())
                {
                    IEObjectDescription desc = iterator.next();
                    MdObject mdObject = (MdObject)desc.getEObjectOrProxy();
                    if (mdObject.eIsProxy())
                    {
                        mdObject = (MdObject)EcoreUtil.resolve(mdObject, literal);
                    }

                    // getNameTranslation gives null for an unresolved proxy or a name mismatch. In
                    // that case the segment stays as it is and may still get a stored translation
                    // below.
                    translation = getNameTranslation(mdObject, translationProvider, language);
                    if (StringUtils.isNotEmpty(translation))
                    {
                        translation = fixKeyTranslationCase(name, translation);
                        translated[i] = translation;
                        hasTranslation = true;
                    }

                }
            }
            else if (i == 1 && hasDbViewTerm && isChangeDefaultLanguage)
            {
                // This reaches the second segment only after an earlier DB view term, on a
                // default-language change. For example, in "Catalog.Items" with Catalog as a term,
                // the view element Catalog.Items is found and its metadata object's translated
                // name replaces Items.
                QualifiedName fqn = QualifiedName.create(names[0], names[1]);

                Iterable<IEObjectDescription> result =
                    imdexProvider.getEObjectIndexByType(DbViewPackage.Literals.DB_VIEW_ELEMENT, fqn, true);

                Iterator<IEObjectDescription> iterator = result.iterator();
                if (iterator.hasNext())
                {
                    IEObjectDescription desc = iterator.next();
                    DbViewElement dbView = (DbViewElement)desc.getEObjectOrProxy();
                    if (dbView.eIsProxy())
                    {
                        dbView = (DbViewElement)EcoreUtil.resolve(dbView, literal);
                    }
                    EObject mdObject = dbView.getMdObject();
                    if (mdObject instanceof MdObject)
                    {
                        if (mdObject.eIsProxy())
                        {
                            mdObject = EcoreUtil.resolve(mdObject, dbView);
                        }
                        translation =
                            getNameTranslation((MdObject)mdObject, translationProvider, language);
                        if (StringUtils.isNotEmpty(translation))
                        {
                            translation = fixKeyTranslationCase(name, translation);
                            translated[i] = translation;
                            hasTranslation = true;
                        }
                    }

                }
            }

            // This is the last resort on a default-language change. It reads the stored
            // translation for the segment's own key, passing an empty array of storage types.
            if (StringUtils.isNullOrEmpty(translation) && isChangeDefaultLanguage)
            {
                ContextTranslationKey key = new ContextTranslationKeyImpl(fullPath,
                    featureKey.append(name).append("Key"), //$NON-NLS-1$
                    BslFeatureSettings.Literals.STRING_LITERAL__KEY,
                    name);
                translation = translationProvider.getStoredTranslation(key, language,
                    new ITranslationStorageProvider.Storage.Type[] {});

                if (StringUtils.isNotEmpty(translation))
                {
                    translation = fixKeyTranslationCase(name, translation);
                    translated[i] = translation;
                    hasTranslation = true;
                }
            }
        }

        // One translated segment is enough to return the joined form. Otherwise base-class line
        // translation is tried, and the original lines are kept if that yields nothing.
        if (hasTranslation)
            return Arrays.asList(formatStringLiteralTranslation(literal, names, translated));
        List<String> newLines = getLineTranslation(literal, lines, types, translationProvider, language, monitor);
        if (newLines.isEmpty())
            return lines;
        return newLines;
    }

    /**
     * Returns one string, the first raw line with each occurrence of the dot-joined original name
     * replaced by the dot-joined translation. Callers wrap it in a one-element list.
     */
    private static String formatStringLiteralTranslation(StringLiteral literal, String[] names,
        String[] translated)
    {
        String content = literal.lines(false)
            .get(0);
        String name = String.join(".", names); //$NON-NLS-1$
        String translatedName = String.join(".", translated); //$NON-NLS-1$
        return content.replaceAll(name, translatedName);
    }

    /**
     * Gives the translated name only when the provider's pair has the object's own name as its
     * key, ignoring case. Otherwise it gives null, including for proxies.
     */
    private String getNameTranslation(MdObject mdObject, IProjectTranslationProvider translationProvider,
        TranslateLanguage language)
    {
        if (mdObject.eIsProxy())
            return null;
        Pair<String, String> names = namedEObjectNameProvider.getTranslatedName(mdObject, translationProvider);
        if (names != null && mdObject.getName()
            .equalsIgnoreCase(names.getKey()))
            return names.getValue();
        return null;
    }

    /**
     * Reads the first line through lines(true) and splits it on dots. Empty segments are allowed,
     * but any non-key segment makes the whole result empty so the caller translates the full line.
     */
    private String[] getNameSegments(StringLiteral literal)
    {
        String content = literal.lines(true)
            .get(0);
        if (StringUtils.isBlank(content))
            return new String[0];
        String[] names = content.split("\\."); //$NON-NLS-1$
        for (int i = 0; i < names.length; i++)
        {
            if (StringUtils.isNotEmpty(names[i]) && !KeyTypeComputer.isKey(names[i]))
            {
                return new String[0];
            }
        }
        return names;
    }

    /**
     * Returns false for an empty array or any blank segment.
     */
    private static boolean isQualifiedName(String[] names)
    {
        if (names.length == 0)
        {
            return false;
        }
        for (int i = 0; i < names.length; i++)
        {
            if (StringUtils.isBlank(names[i]))
            {
                return false;
            }
        }
        return true;
    }
}
