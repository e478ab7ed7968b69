/*
 * Translates a type name written inside a string literal whose content types include "Type".
 * process joins the literal's lines, resolves the trimmed text as a type in the scope of
 * type-description types, and replaces that text with the type's name in the project's script
 * variant. For qualified names, getTypeName rebuilds the part after the first segment from the
 * translated symbolic name. A name that cannot be resolved is returned as written, so such a
 * literal comes back unchanged.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.CancelIndicator;

@Singleton
public class TypeContentProcessor
    implements TypedStringLiteralContentProcessor
{
    /**
     * Protected so that TypesContentProcessor can reuse them through getTypeName.
     */
    protected final IStringLiteralTypeComputer typeComputer;
    protected final IQualifiedNameConverter qualifiedNameConverter;
    protected final ITranslatedSymbolicNameService translatedSymbolicNameService;
    protected final IScopeProvider scopeProvider;

    @Inject
    public TypeContentProcessor(IStringLiteralTypeComputer typeComputer,
        IQualifiedNameConverter qualifiedNameConverter,
        ITranslatedSymbolicNameService translatedSymbolicNameService,
        IScopeProvider scopeProvider)
    {
        this.typeComputer = typeComputer;
        this.qualifiedNameConverter = qualifiedNameConverter;
        this.translatedSymbolicNameService = translatedSymbolicNameService;
        this.scopeProvider = scopeProvider;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralContentProcessor#isSupport(com._1c.g5.v8.dt.bsl.model.
     * StringLiteral, java.util.Collection)
     */
    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> types)
    {
        return typeComputer.containsAnyType(types, "Type");
    }

    @Override
    public List<String> process(StringLiteral literal,
        Collection<LiteralType> types,
        IProjectTranslationProvider translationProvider,
        TranslateLanguage language,
        CancelIndicator monitor)
    {
        List<String> lines = literal.lines(false);

        if (lines.isEmpty())
        {
            return lines;
        }
        // Joined without a separator, so a name split over lines, such as ["Arr", "ay"], reads as
        // "Array"; such a name is then not found in the newline-joined content below, and the
        // lines come back unchanged.
        String typeName = lines.stream().collect(Collectors.joining()).trim();
        String newTypeName = getTypeName(typeName, literal, translationProvider);
        String content = lines.stream().collect(Collectors.joining("\n"));

        // Every occurrence of the name is replaced, and splitting with limit -1 keeps trailing
        // empty lines, so the line count matches the input when the new name holds no newline.
        return Arrays.asList(content.replace(typeName, newTypeName).split("\n", -1));
    }

    public String getTypeName(String typeName, EObject context, IProjectTranslationProvider translationProvider)
    {
        if (!StringUtils.isBlank(typeName))
        {
            // Scope for the types feature of a type description, evaluated with the literal as
            // context.
            IScope scope = scopeProvider.getScope(context, McorePackage.Literals.TYPE_DESCRIPTION__TYPES);

            QualifiedName fqn = qualifiedNameConverter.toQualifiedName(typeName);

            IEObjectDescription obj = scope.getSingleElement(fqn);
            if (obj != null)
            {
                // A Russian-variant project gets the Russian type name, and any other variant gets
                // the other name.
                boolean isRu = translationProvider.getProject().getScriptVariant().equals(ScriptVariant.RUSSIAN);
                TypeItem type = (TypeItem)obj.getEObjectOrProxy();

                String newTypeName = null;
                if (isRu)
                {
                    newTypeName = McoreUtil.getTypeNameRu(type);
                }
                else
                {
                    newTypeName = McoreUtil.getTypeName(type);
                }

                // Only for names of two or more segments whose chosen name contains the written
                // second segment, e.g. written "X.Y" and chosen "X.Y".
                if (fqn.getSegmentCount() > 1 && newTypeName != null && newTypeName.contains(fqn.getSegment(1)))
                {
                    QualifiedName newTypeFqn = qualifiedNameConverter.toQualifiedName(newTypeName);

                    // type name in fqn in another segment position as in newTypeFqn
                    String translated =
                        translatedSymbolicNameService.generateSymbolicName(type,
                            context,
                            McorePackage.Literals.TYPE_DESCRIPTION__TYPES,
                            translationProvider);
                    QualifiedName transFqn = qualifiedNameConverter.toQualifiedName(translated);

                    // With the same segment count, the chosen first segment is kept and the rest
                    // comes from the translation, so chosen "X.Y" with translated "P.Q" gives
                    // "X.Q".
                    if (transFqn.getSegmentCount() == fqn.getSegmentCount())
                    {
                        newTypeName = qualifiedNameConverter.toString(qualifiedNameConverter
                            .toQualifiedName(newTypeFqn.getFirstSegment())
                            .append(transFqn.skipFirst(1)));
                    } else
                    if (transFqn.getSegmentCount() == fqn.getSegmentCount() - 1)
                    {
                        newTypeName = qualifiedNameConverter.toString(qualifiedNameConverter
                            .toQualifiedName(newTypeFqn.getFirstSegment())
                            .append(transFqn));
                    }
                }
                if (StringUtils.isNotEmpty(newTypeName))
                {
                    return newTypeName;
                }
            }
        }
        // Reached for a blank name, an unresolved name or an empty chosen name.
        return typeName;
    }
}
