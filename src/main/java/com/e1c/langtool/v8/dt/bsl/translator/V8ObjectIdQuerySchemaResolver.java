/*
 * Resolves the lines of a BSL string literal to a query schema. resolveObject returns null unless
 * three things hold: the literal has a platform file, the type computer marks it as containing a
 * query, and the requested feature is the literal's lines. When they all hold, the dependent query
 * schema provider builds the schema. It pulls the query text through getQueryText, which hands the
 * literal to BslUtils.getQueryText. The provider runs with CancelIndicator.NullImpl, which never
 * reports cancellation.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.QlPackage;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.translator.DelegatingObjectFeature;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdObjectResolver;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Resolver запросов
 */
public class V8ObjectIdQuerySchemaResolver implements V8ObjectIdObjectResolver
{

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private IStringLiteralTypeComputer typeComputer;

    @Inject
    private IDependentQuerySchemaProvider dependentModelProvider;

    @Override
    public Collection<EClass> getSourceObjects()
    {
        return Lists.newArrayList(BslPackage.Literals.STRING_LITERAL);
    }

    @Override
    public EClass getTargetObject()
    {
        return QlPackage.Literals.QUERY_SCHEMA;
    }

    @Override
    public Object resolveObject(EObject parent, DelegatingObjectFeature objectFeature)
    {

        // Objects that have no backing platform file cannot yield a schema, so the file lookup is
        // the first gate.
        IFile file = resourceLookup.getPlatformResource(parent);
        if (file == null)
        {
            return null;
        }

        // Only string literals whose computed content types include the query type are parsed; any
        // other literal or object gives null.
        if (!(parent instanceof StringLiteral) || !typeComputer.containsAnyType((StringLiteral) parent, LangToolDefaults.QUERY))
        {
            return null;
        }

        // A schema is built for the literal's lines feature only, because that is the feature
        // passed to the provider below.
        if (!objectFeature.getFeature().equals(BslPackage.Literals.STRING_LITERAL__LINES))
        {
            return null;
        }

        return dependentModelProvider.getQuerySchema(parent, BslPackage.Literals.STRING_LITERAL__LINES, this::getQueryText,
                CancelIndicator.NullImpl);
    }

    /**
     * Получение текста запроса для синтаксического разбора по литералу строки
     * 
     * @param object
     *            - интересующий литерал
     * @param feature
     *            - feature
     * @return - текст запроса
     */
    private String getQueryText(EObject object, EStructuralFeature feature)
    {
        // The cast relies on the provider passing back the string literal that resolveObject
        // already checked.
        return BslUtils.getQueryText((StringLiteral) object);
    }
}
