/*
 * Builds the BSL language package from description strings passed to Model.Pkg, not from generated
 * code; an EMF-generated package interface also declares the package name, namespace URI, an
 * integer ID constant for each class and feature, and a getter for each of them, and this stub
 * declares none of these.
 */
package com._1c.g5.v8.dt.bsl.model;

import host.Model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Stand-in for the host IDE: the EMF package of the BSL language model, built in code (see {@link Model}).
 */
public interface BslPackage
    extends EPackage
{
    BslPackage eINSTANCE = new Impl();

    /**
     * The classes and features that callers name.
     */
    interface Literals
    {
        /**
         * A generated Literals interface holds a constant for every class and feature of its
         * package, but this one holds only fourteen, each looked up by name through Model.literal.
         */
        EClass DYNAMIC_FEATURE_ACCESS = Model.literal(eINSTANCE, "DynamicFeatureAccess"); //$NON-NLS-1$

        EClass FORMAL_PARAM = Model.literal(eINSTANCE, "FormalParam"); //$NON-NLS-1$

        EClass FUNCTION = Model.literal(eINSTANCE, "Function"); //$NON-NLS-1$

        EClass LABEL = Model.literal(eINSTANCE, "Label"); //$NON-NLS-1$

        EClass METHOD = Model.literal(eINSTANCE, "Method"); //$NON-NLS-1$

        EClass MODULE = Model.literal(eINSTANCE, "Module"); //$NON-NLS-1$

        EClass REGION_PREPROCESSOR = Model.literal(eINSTANCE, "RegionPreprocessor"); //$NON-NLS-1$

        EClass SIMPLE_STATEMENT = Model.literal(eINSTANCE, "SimpleStatement"); //$NON-NLS-1$

        EClass STRING_LITERAL = Model.literal(eINSTANCE, "StringLiteral"); //$NON-NLS-1$

        EClass VARIABLE = Model.literal(eINSTANCE, "Variable"); //$NON-NLS-1$

        EAttribute FEATURE_ACCESS__NAME = Model.literal(eINSTANCE, "FeatureAccess.name"); //$NON-NLS-1$

        EReference FEATURE_ENTRY__FEATURE = Model.literal(eINSTANCE, "FeatureEntry.feature"); //$NON-NLS-1$

        EAttribute STRING_LITERAL__LINES = Model.literal(eINSTANCE, "StringLiteral.lines"); //$NON-NLS-1$

        EReference VARIABLES_SCOPE_SPEC__VARIABLE_REF = Model.literal(eINSTANCE, "VariablesScopeSpec.variableRef"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements BslPackage
    {
        Impl()
        {
            super("bsl", "com._1c.g5.v8.dt.bsl.model", //$NON-NLS-1$ //$NON-NLS-2$
            "Block",
            "Module : Block, mcore.Environmental | moduleType ModuleType; uniqueName String; contextDef mcore.ContextDef; declareStatements* DeclareStatement; implicitVariables* -> ImplicitVariable; defaultPragmas* Pragma; preprocessors* Preprocessor; methods* Method; statements* Statement",
            "Method : Block, mcore.NamedElement, mcore.Environmental | uniqueName String; event boolean; export boolean; async boolean; pragmas* Pragma; formalParams* FormalParam; declareStatements* DeclareStatement; implicitVariables* -> ImplicitVariable; statements* Statement",
            "Procedure : Method",
            "Function : Method",
            "Variable : mcore.NamedElement",
            "FormalParam : Variable | byValue boolean; defaultValue Literal",
            "ImplicitVariable : Variable",
            "ExplicitVariable : Variable | export boolean",
            "Pragma | symbol String; value String",
            "Statement",
            "DeclareStatement : Statement | pragmas* Pragma; variables* ExplicitVariable",
            "SimpleStatement : Statement | left Expression; right Expression",
            "Conditional | predicate Expression; statements* Statement",
            "IfStatement : Statement | ifPart Conditional; elsIfParts* Conditional; elseStatements* Statement",
            "WhileStatement : Statement | predicate Expression; statements* Statement",
            "ForStatement : Statement | variableAccess StaticFeatureAccess; statements* Statement",
            "ForToStatement : ForStatement | initializer Expression; bound Expression",
            "ForEachStatement : ForStatement | collection Expression",
            "TryExceptStatement : Statement | tryStatements* Statement; exceptStatements* Statement",
            "ReturnStatement : Statement | expression Expression",
            "RaiseStatement : Statement | expressions* Expression",
            "AwaitStatement : Statement | expression Expression",
            "BreakStatement : Statement",
            "ContinueStatement : Statement",
            "GotoStatement : Statement | label String",
            "ExecuteStatement : Statement | expression Expression",
            "EmptyStatement : Statement",
            "Label : mcore.NamedElement",
            "LabeledStatement : Statement | labels* Label; statement Statement",
            "EventHandlerStatement : Statement | addHandler boolean; eventExpression Expression; handlerExpression Expression",
            "Preprocessor",
            "PreprocessorItem",
            "PreprocessorItemStatements : PreprocessorItem | statements* Statement",
            "PreprocessorItemDeclareStatement : PreprocessorItem | declareStatements* DeclareStatement",
            "PreprocessorItemExpression : PreprocessorItem | expression Expression",
            "PreprocessorItemMethodStatement : PreprocessorItem | methods* Method; preprocessors* Preprocessor",
            "PreprocessorItemModule : PreprocessorItemStatements, PreprocessorItemDeclareStatement, PreprocessorItemMethodStatement",
            "IfPreprocessor : Preprocessor | condition String; item PreprocessorItem; elsIfItems* PreprocessorItem; elseItem PreprocessorItem; itemAfter PreprocessorItem",
            "IfPreprocessorStatement : IfPreprocessor, Statement",
            "RegionPreprocessor : Preprocessor, mcore.NamedElement | item PreprocessorItem; itemAfter PreprocessorItem",
            "RegionPreprocessorStatement : RegionPreprocessor, Statement",
            "RegionPreprocessorDeclareStatement : RegionPreprocessor, PreprocessorItem | pragmas* Pragma; variables* ExplicitVariable",
            "Expression",
            "RegionPreprocessorExpression : RegionPreprocessor, Expression",
            "FeatureEntry | feature -> EObject; environments Object",
            "FeatureAccess : Expression | name String; featureEntries* FeatureEntry",
            "StaticFeatureAccess : FeatureAccess | implicitVariable ImplicitVariable",
            "DynamicFeatureAccess : FeatureAccess | source Expression; retValTypes* -> mcore.TypeItem",
            "Invocation : Expression | methodAccess FeatureAccess; params* Expression",
            "IndexAccess : Expression | source Expression; index Expression",
            "BinaryExpression : Expression | operation String; left Expression; right Expression",
            "UnaryExpression : Expression | operation String; operand Expression",
            "TernaryExpression : Expression | predicate Expression; trueExpression Expression; falseExpression Expression",
            "FunctionStyleCreator : Expression | typeNameExpression Expression; paramsExpression Expression; types* -> mcore.TypeItem",
            "OperatorStyleCreator : Expression | type -> mcore.Type; params* Expression",
            "AwaitExpression : Expression | expression Expression",
            "EmptyExpression : Expression",
            "Literal : Expression",
            "StringLiteral : Literal | lines* String",
            "NumberLiteral : Literal | value String",
            "BooleanLiteral : Literal | isTrue boolean",
            "DateLiteral : Literal | value String",
            "UndefinedLiteral : Literal",
            "NullLiteral : Literal",
            "SourceObjectLinkProvider | sourceUri URI",
            "BslDerivedPropertySource | moduleUri String; methodName String; localOffset int",
            "VariablesScopeSpec | module -> Module; method -> Method; environments Object; variableRef -> Variable",
            "enum ModuleType BOT_MODULE COMMAND_MODULE COMMON_MODULE EXTERNAL_CONN_MODULE FORM_MODULE HTTP_SERVICE_MODULE INTEGRATION_SERVICE_MODULE MANAGED_APP_MODULE MANAGER_MODULE OBJECT_MODULE ORDINARY_APP_MODULE RECORDSET_MODULE SESSION_MODULE WEB_SERVICE_MODULE WEB_SOCKET_CLIENT_MODULE");
        }
    }
}
