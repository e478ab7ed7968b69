package com._1c.g5.v8.dt.ql.model;

import host.Model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the query language's model, built in code (see
 * {@link Model}): a query schema holds its queries (the queries of a batch, and the ones a union
 * joins), a query its selected fields, its sources and its other expressions.
 */
public interface QlPackage
    extends EPackage
{
    QlPackage eINSTANCE = new Impl();

    /**
     * The classes and features that callers name.
     */
    interface Literals
    {
        EClass QUERY_SCHEMA = Model.literal(eINSTANCE, "QuerySchema"); //$NON-NLS-1$

        EClass FUNCTION_EXPRESSION = Model.literal(eINSTANCE, "FunctionExpression"); //$NON-NLS-1$

        EAttribute COMMON_EXPRESSION__CONTENT = Model.literal(eINSTANCE, "CommonExpression.content"); //$NON-NLS-1$

        EAttribute QUERY_SCHEMA_EXPRESSION__ALIAS = Model.literal(eINSTANCE, "QuerySchemaExpression.alias"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements QlPackage
    {
        Impl()
        {
            super("ql", "com._1c.g5.v8.dt.ql.model", //$NON-NLS-1$ //$NON-NLS-2$
                "QuerySchema | queries* QuerySchemaQuery", //$NON-NLS-1$
                "QuerySchemaQuery | fields* QuerySchemaExpression; sources* QuerySchemaSource; expressions* Expression", //$NON-NLS-1$
                "Expression", //$NON-NLS-1$
                "QuerySchemaExpression | alias String; computeAlias boolean; expression Expression", //$NON-NLS-1$
                "QuerySchemaSource | table String; alias String; mdObject -> EObject", //$NON-NLS-1$
                "CommonExpression : Expression | content String", //$NON-NLS-1$
                "FunctionExpression : Expression | name String; nameRu String"); //$NON-NLS-1$
        }
    }
}
