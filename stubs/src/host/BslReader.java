package host;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.services.BslGrammarAccess;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.TerminalRule;
import org.eclipse.xtext.XtextFactory;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.impl.NodeModelBuilder;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Stand-in for the host IDE's BSL parser: reads the text of a module, in English or Russian
 * keywords, into the BSL model with its Xtext node model (a composite node for each model object,
 * a leaf for each token, hidden leaves for white space and {@code //} comments, a comment with
 * its line break). Keywords and
 * built-in functions are the grammar's ({@link BslGrammarAccess}); a leaf of a keyword has the
 * grammar's keyword as its grammar element, a leaf of a string line the rule call of the
 * assignment {@code lines+=STRING}.
 */
public final class BslReader
{
    private enum Kind
    {
        WS, COMMENT, ID, NUMBER, STRING, DATE, PUNCT, EOF
    }

    private record Token(Kind kind, int offset, String text)
    {
        boolean hidden()
        {
            return kind == Kind.WS || kind == Kind.COMMENT;
        }
    }

    private static final RuleCall STRING_LINE = stringLine();

    private final String text;

    private final List<Token> tokens = new ArrayList<>();

    private final Map<String, Keyword> keywords = new HashMap<>();

    /** Each keyword, in either language and lower case, by its English form in lower case. */
    private final Map<String, String> english = new HashMap<>();

    private final NodeModelBuilder builder = new NodeModelBuilder();

    private final Map<String, Variable> moduleScope = new HashMap<>();

    /** The contexts whose properties and methods the module's names may stand for, in their order. */
    private final List<ContextDef> contexts = new ArrayList<>();

    private Map<String, Variable> methodScope;

    private Module module;

    private Method method;

    private int pos;

    private ICompositeNode current;

    private BslReader(String text, BslGrammarAccess grammar)
    {
        this.text = text;
        pairs(grammar.getExtNameRule().getAlternatives().eContents(), true);
        pairs(grammar.getBUILTINRule().getAlternatives().eContents(), false);
        lex();
    }

    /**
     * @param context the type whose object the module belongs to (its properties and methods are
     *     the module's, its events those the module's methods of their names handle), or null
     * @param globals the project's names of the global context beside the platform's, or null
     * @param errors gets the syntax error of the text, after which the module has what was read
     *     before it
     * @return the module read from the text; {@code NodeModelUtils.getNode(module)} is the root
     *     of its node model
     */
    public static Module read(String text, BslGrammarAccess grammar, Type context, ContextDef globals,
        List<Resource.Diagnostic> errors)
    {
        BslReader reader = new BslReader(text, grammar);
        if (context != null && context.getContextDef() != null)
            reader.contexts.add(context.getContextDef());
        reader.contexts.add(Platform.globalContext());
        if (globals != null)
            reader.contexts.add(globals);
        Module module = reader.module(errors);
        List<Event> events = context == null ? List.of() : context.allEvents();
        for (Method method : module.allMethods())
            if (events.stream().anyMatch(event -> method.getName().equalsIgnoreCase(event.getName())
                || method.getName().equalsIgnoreCase(event.getNameRu())))
                Model.set(method, "event", true); //$NON-NLS-1$
        return module;
    }

    private void pairs(List<EObject> alternatives, boolean keyword)
    {
        for (int i = 0; i < alternatives.size(); i++)
        {
            Keyword first = (Keyword)alternatives.get(i);
            boolean single = first.getValue().equals("Null") || i + 1 == alternatives.size() //$NON-NLS-1$
                || !keyword && ((Keyword)alternatives.get(i + 1)).getValue().matches("[A-Za-z0-9]+"); //$NON-NLS-1$
            Keyword second = single ? first : (Keyword)alternatives.get(++i);
            for (Keyword k : List.of(first, second))
            {
                keywords.put(lower(k.getValue()), k);
                if (keyword)
                    english.put(lower(k.getValue()), lower(first.getValue()));
            }
        }
    }

    private static String lower(String text)
    {
        return text.toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- lexer

    private void lex()
    {
        int i = 0;
        int n = text.length();
        while (i < n)
        {
            char c = text.charAt(i);
            int start = i;
            Kind kind;
            if (Character.isWhitespace(c))
            {
                while (i < n && Character.isWhitespace(text.charAt(i)))
                    i++;
                kind = Kind.WS;
            }
            else if (text.startsWith("//", i)) //$NON-NLS-1$
            {
                while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r')
                    i++;
                i += text.startsWith("\r\n", i) ? 2 : i < n ? 1 : 0; //$NON-NLS-1$
                kind = Kind.COMMENT;
            }
            else if (c == '"' || c == '|')
            {
                i++;
                while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r')
                {
                    if (text.charAt(i++) == '"')
                    {
                        if (i < n && text.charAt(i) == '"')
                            i++;
                        else
                            break;
                    }
                }
                kind = Kind.STRING;
            }
            else if (c == '\'')
            {
                i = text.indexOf('\'', i + 1) + 1;
                i = i == 0 ? n : i;
                kind = Kind.DATE;
            }
            else if (Character.isDigit(c))
            {
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                kind = Kind.NUMBER;
            }
            else if (Character.isLetter(c) || c == '_' || c == '~' && i + 1 < n && Character.isLetter(text.charAt(i + 1)))
            {
                i++;
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                    i++;
                kind = Kind.ID;
            }
            else
            {
                i += text.startsWith("<>", i) || text.startsWith("<=", i) || text.startsWith(">=", i) ? 2 : 1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                kind = Kind.PUNCT;
            }
            tokens.add(new Token(kind, start, text.substring(start, i)));
        }
        tokens.add(new Token(Kind.EOF, n, "")); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------- tokens and nodes

    private Token peek()
    {
        return peek(0);
    }

    private Token peek(int ahead)
    {
        int i = pos;
        while (true)
        {
            while (tokens.get(i).hidden())
                i++;
            if (ahead-- == 0 || tokens.get(i).kind == Kind.EOF)
                return tokens.get(i);
            i++;
        }
    }

    /** @return the English keyword, in lower case, of the token, or null when it is no keyword */
    private String keyword(Token token)
    {
        return token.kind == Kind.ID ? english.get(lower(token.text)) : null;
    }

    private boolean at(String... words)
    {
        return at(peek(), words);
    }

    private boolean at(Token token, String... words)
    {
        for (String word : words)
        {
            if (word.equals(token.kind == Kind.PUNCT ? token.text : keyword(token)))
                return true;
        }
        return false;
    }

    /** @return whether a preprocessor directive with one of the keywords comes next */
    private boolean atDirective(String... words)
    {
        return at("#") && at(peek(1), words); //$NON-NLS-1$
    }

    /** Adds the hidden tokens before the next token to the current node. */
    private void flush()
    {
        while (tokens.get(pos).hidden())
        {
            Token hidden = tokens.get(pos++);
            builder.newLeafNode(hidden.offset, hidden.text.length(), null, true, null, current);
        }
    }

    private Token next()
    {
        flush();
        Token token = tokens.get(pos);
        if (token.kind != Kind.EOF)
            pos++;
        EObject element = token.kind == Kind.STRING ? STRING_LINE
            : token.kind == Kind.ID ? keywords.get(lower(token.text)) : null;
        builder.newLeafNode(token.offset, token.text.length(), element, false, null, current);
        return token;
    }

    /** Consumes the token when it is the punctuation or keyword. */
    private boolean accept(String word)
    {
        if (!at(word))
            return false;
        next();
        return true;
    }

    private <T extends EObject> T open(String eClass)
    {
        T object = Model.create(BslPackage.eINSTANCE, eClass);
        current = builder.newCompositeNode(null, 0, current);
        builder.associateWithSemanticElement(current, object);
        return object;
    }

    /** Opens the node of a new object around the node of an object read already. */
    private <T extends EObject> T wrap(String eClass, EObject inner)
    {
        T object = Model.create(BslPackage.eINSTANCE, eClass);
        current = builder.newCompositeNodeAsParentOf(null, 0, NodeModelUtils.getNode(inner));
        builder.associateWithSemanticElement(current, object);
        return object;
    }

    private <T> T close(T object)
    {
        current = current.getParent();
        return object;
    }

    private static void add(EObject owner, String feature, Object value)
    {
        Model.list(owner, feature).add(value);
    }

    // ---------------------------------------------------------------- module level

    private Module module(List<Resource.Diagnostic> errors)
    {
        module = Model.create(BslPackage.eINSTANCE, "Module"); //$NON-NLS-1$
        ICompositeNode root = builder.newRootNode(text);
        current = root;
        builder.associateWithSemanticElement(current, module);
        try
        {
            items(module, () -> false);
        }
        catch (RuntimeException e)
        {
            Token token = peek();
            errors.add(Language.syntaxError(token.kind == Kind.EOF ? "Unexpected end of module" //$NON-NLS-1$
                : "Unexpected '" + token.text + "'", text.substring(0, token.offset).split("\n", -1).length, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                token.offset - text.lastIndexOf('\n', token.offset - 1)));
            current = root;
            method = null;
            methodScope = null;
        }
        while (peek().kind != Kind.EOF)
            next();
        flush();
        link();
        return module;
    }

    /**
     * Reads declarations, methods, statements and preprocessor constructs into the container (a
     * module or a preprocessor item of a module) up to the end or a directive that ends a construct.
     */
    private void items(EObject container, BooleanSupplier end)
    {
        while (peek().kind != Kind.EOF && !end.getAsBoolean() && !atDirective("endregion", "elsif", "else", "endif")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            if (at("#")) //$NON-NLS-1$
                add(container, "preprocessors", preprocessor("", () -> false)); //$NON-NLS-1$ //$NON-NLS-2$
            else if (at("&") || at("procedure", "function", "async", "var")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                declaration(container);
            else if (!accept(";")) //$NON-NLS-1$
                add(container, "statements", statement()); //$NON-NLS-1$
        }
    }

    private void declaration(EObject container)
    {
        int ahead = 0;
        while (at(peek(ahead), "&", "(", ")") || peek(ahead).kind == Kind.STRING //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            || ahead > 0 && at(peek(ahead - 1), "&")) //$NON-NLS-1$
            ahead++;
        if (at(peek(ahead), "var")) //$NON-NLS-1$
        {
            EObject declare = open("DeclareStatement"); //$NON-NLS-1$
            add(container, "declareStatements", declare); //$NON-NLS-1$
            pragmas(declare);
            variables(declare, moduleScope);
            close(declare);
        }
        else
            add(container, "methods", method(at(peek(at(peek(ahead), "async") ? ahead + 1 : ahead), "function"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private void pragmas(EObject owner)
    {
        while (accept("&")) //$NON-NLS-1$
        {
            EObject pragma = open("Pragma"); //$NON-NLS-1$
            add(owner, "pragmas", pragma); //$NON-NLS-1$
            Model.set(pragma, "symbol", next().text); //$NON-NLS-1$
            if (accept("(")) //$NON-NLS-1$
            {
                Model.set(pragma, "value", next().text); //$NON-NLS-1$
                accept(")"); //$NON-NLS-1$
            }
            close(pragma);
        }
    }

    private void variables(EObject declare, Map<String, Variable> scope)
    {
        next();
        do
        {
            Variable variable = open("ExplicitVariable"); //$NON-NLS-1$
            add(declare, "variables", variable); //$NON-NLS-1$
            Model.set(variable, "name", next().text); //$NON-NLS-1$
            scope.put(lower(variable.getName()), variable);
            Model.set(variable, "export", accept("export")); //$NON-NLS-1$ //$NON-NLS-2$
            close(variable);
        }
        while (accept(",")); //$NON-NLS-1$
        accept(";"); //$NON-NLS-1$
    }

    private Method method(boolean function)
    {
        method = open(function ? "Function" : "Procedure"); //$NON-NLS-1$ //$NON-NLS-2$
        methodScope = new HashMap<>();
        pragmas(method);
        Model.set(method, "async", accept("async")); //$NON-NLS-1$ //$NON-NLS-2$
        next();
        Model.set(method, "name", next().text); //$NON-NLS-1$
        Model.set(method, "uniqueName", method.getName()); //$NON-NLS-1$
        next();
        while (!accept(")") && peek().kind != Kind.EOF) //$NON-NLS-1$
        {
            Variable param = open("FormalParam"); //$NON-NLS-1$
            add(method, "formalParams", param); //$NON-NLS-1$
            Model.set(param, "byValue", accept("val")); //$NON-NLS-1$ //$NON-NLS-2$
            Model.set(param, "name", next().text); //$NON-NLS-1$
            methodScope.put(lower(param.getName()), param);
            if (accept("=")) //$NON-NLS-1$
                Model.set(param, "defaultValue", unary()); //$NON-NLS-1$
            accept(","); //$NON-NLS-1$
            close(param);
        }
        Model.set(method, "export", accept("export")); //$NON-NLS-1$ //$NON-NLS-2$
        statements(method, () -> at("endprocedure", "endfunction")); //$NON-NLS-1$ //$NON-NLS-2$
        next();
        Method result = close(method);
        method = null;
        methodScope = null;
        return result;
    }

    // ---------------------------------------------------------------- statements

    private void statements(EObject container, BooleanSupplier end)
    {
        while (peek().kind != Kind.EOF && !end.getAsBoolean() && !atDirective("endregion", "elsif", "else", "endif")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            if (at("var") && method != null) //$NON-NLS-1$
            {
                EObject declare = open("DeclareStatement"); //$NON-NLS-1$
                add(method, "declareStatements", declare); //$NON-NLS-1$
                variables(declare, methodScope);
                close(declare);
            }
            else if (at("#")) //$NON-NLS-1$
                add(container, "statements", preprocessor("Statement", end)); //$NON-NLS-1$ //$NON-NLS-2$
            else if (!accept(";")) //$NON-NLS-1$
                add(container, "statements", statement()); //$NON-NLS-1$
        }
    }

    private EObject statement()
    {
        if (peek().text.startsWith("~") && at(peek(1), ":")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            EObject labeled = open("LabeledStatement"); //$NON-NLS-1$
            EObject label = open("Label"); //$NON-NLS-1$
            add(labeled, "labels", label); //$NON-NLS-1$
            Model.set(label, "name", next().text); //$NON-NLS-1$
            close(label);
            next();
            if (!at("endprocedure", "endfunction", "enddo", "endif", "else", "elsif", "endtry", "except")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
                Model.set(labeled, "statement", statement()); //$NON-NLS-1$
            return close(labeled);
        }
        String word = keyword(peek());
        EObject statement;
        switch (word == null ? "" : word) //$NON-NLS-1$
        {
        case "if": //$NON-NLS-1$
            statement = open("IfStatement"); //$NON-NLS-1$
            Model.set(statement, "ifPart", conditional()); //$NON-NLS-1$
            while (at("elsif")) //$NON-NLS-1$
                add(statement, "elsIfParts", conditional()); //$NON-NLS-1$
            if (accept("else")) //$NON-NLS-1$
                statements(statement, "elseStatements", "endif"); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            break;
        case "while": //$NON-NLS-1$
            statement = open("WhileStatement"); //$NON-NLS-1$
            next();
            Model.set(statement, "predicate", expression()); //$NON-NLS-1$
            next();
            statements(statement, "statements", "enddo"); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            break;
        case "for": //$NON-NLS-1$
            statement = open(at(peek(1), "each") ? "ForEachStatement" : "ForToStatement"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            next();
            boolean each = accept("each"); //$NON-NLS-1$
            StaticFeatureAccess variable = (StaticFeatureAccess)primary();
            declareImplicit(variable);
            Model.set(statement, "variableAccess", variable); //$NON-NLS-1$
            next();
            Model.set(statement, each ? "collection" : "initializer", expression()); //$NON-NLS-1$ //$NON-NLS-2$
            if (!each)
            {
                next();
                Model.set(statement, "bound", expression()); //$NON-NLS-1$
            }
            next();
            statements(statement, "statements", "enddo"); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            break;
        case "try": //$NON-NLS-1$
            statement = open("TryExceptStatement"); //$NON-NLS-1$
            next();
            statements(statement, "tryStatements", "except"); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            statements(statement, "exceptStatements", "endtry"); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            break;
        case "return": //$NON-NLS-1$
            statement = open("ReturnStatement"); //$NON-NLS-1$
            next();
            if (!atStatementEnd())
                Model.set(statement, "expression", expression()); //$NON-NLS-1$
            break;
        case "raise": //$NON-NLS-1$
            statement = open("RaiseStatement"); //$NON-NLS-1$
            next();
            if (!atStatementEnd())
                arguments(statement, "expressions", accept("(")); //$NON-NLS-1$ //$NON-NLS-2$
            break;
        case "break": //$NON-NLS-1$
        case "continue": //$NON-NLS-1$
            statement = open(word.equals("break") ? "BreakStatement" : "ContinueStatement"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            next();
            break;
        case "goto": //$NON-NLS-1$
            statement = open("GotoStatement"); //$NON-NLS-1$
            next();
            Model.set(statement, "label", next().text); //$NON-NLS-1$
            break;
        case "execute": //$NON-NLS-1$
            statement = open("ExecuteStatement"); //$NON-NLS-1$
            next();
            Model.set(statement, "expression", expression()); //$NON-NLS-1$
            break;
        case "addhandler": //$NON-NLS-1$
        case "removehandler": //$NON-NLS-1$
            statement = open("EventHandlerStatement"); //$NON-NLS-1$
            Model.set(statement, "addHandler", word.equals("addhandler")); //$NON-NLS-1$ //$NON-NLS-2$
            next();
            Model.set(statement, "eventExpression", expression()); //$NON-NLS-1$
            next();
            Model.set(statement, "handlerExpression", expression()); //$NON-NLS-1$
            break;
        case "await": //$NON-NLS-1$
            statement = open("AwaitStatement"); //$NON-NLS-1$
            next();
            Model.set(statement, "expression", expression()); //$NON-NLS-1$
            break;
        default:
            statement = open("SimpleStatement"); //$NON-NLS-1$
            EObject left = postfix();
            Model.set(statement, "left", left); //$NON-NLS-1$
            if (accept("=")) //$NON-NLS-1$
            {
                if (left instanceof StaticFeatureAccess)
                    declareImplicit((StaticFeatureAccess)left);
                Model.set(statement, "right", expression()); //$NON-NLS-1$
            }
        }
        accept(";"); //$NON-NLS-1$
        return close(statement);
    }

    private boolean atStatementEnd()
    {
        return at(";", "#") || at("endprocedure", "endfunction", "enddo", "endif", "else", "elsif", "endtry", "except") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            || peek().kind == Kind.EOF;
    }

    private void statements(EObject owner, String feature, String end)
    {
        EObject list = Model.create(BslPackage.eINSTANCE, "PreprocessorItemStatements"); //$NON-NLS-1$
        statements(list, () -> at(end) || at("else", "elsif", "endif") && end.equals("endif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Model.list(owner, feature).addAll(new ArrayList<>(Model.list(list, "statements"))); //$NON-NLS-1$
    }

    private EObject conditional()
    {
        EObject conditional = open("Conditional"); //$NON-NLS-1$
        next();
        Model.set(conditional, "predicate", expression()); //$NON-NLS-1$
        next();
        statements(conditional, "statements", "endif"); //$NON-NLS-1$ //$NON-NLS-2$
        return close(conditional);
    }

    /** Declares the variable of a first assignment that names no variable in scope. */
    private void declareImplicit(StaticFeatureAccess access)
    {
        Map<String, Variable> scope = methodScope == null ? moduleScope : methodScope;
        String name = lower(access.getName());
        if (scope.containsKey(name) || moduleScope.containsKey(name))
            return;
        Variable variable = Model.create(BslPackage.eINSTANCE, "ImplicitVariable"); //$NON-NLS-1$
        Model.set(variable, "name", access.getName()); //$NON-NLS-1$
        Model.set(access, "implicitVariable", variable); //$NON-NLS-1$
        add(method == null ? module : method, "implicitVariables", variable); //$NON-NLS-1$
        scope.put(name, variable);
    }

    // ---------------------------------------------------------------- preprocessor

    /**
     * Reads {@code #Region} or {@code #If} with its items; what follows it up to the next
     * directive, if anything, is its item after.
     *
     * @param kind "" at module level, "Statement" in a method
     */
    private EObject preprocessor(String kind, BooleanSupplier end)
    {
        boolean region = at(peek(1), "region"); //$NON-NLS-1$
        EObject preprocessor = open((region ? "RegionPreprocessor" : "IfPreprocessor") + kind); //$NON-NLS-1$ //$NON-NLS-2$
        next();
        next();
        if (region)
            Model.set(preprocessor, "name", next().text); //$NON-NLS-1$
        else
            Model.set(preprocessor, "condition", condition()); //$NON-NLS-1$
        Model.set(preprocessor, "item", item(kind, end)); //$NON-NLS-1$
        while (!region && atDirective("elsif")) //$NON-NLS-1$
        {
            next();
            next();
            condition();
            add(preprocessor, "elsIfItems", item(kind, end)); //$NON-NLS-1$
        }
        if (!region && atDirective("else")) //$NON-NLS-1$
        {
            next();
            next();
            Model.set(preprocessor, "elseItem", item(kind, end)); //$NON-NLS-1$
        }
        next();
        next();
        if (peek().kind != Kind.EOF && !at("#") && !end.getAsBoolean()) //$NON-NLS-1$
            Model.set(preprocessor, "itemAfter", item(kind, () -> at("#") || end.getAsBoolean())); //$NON-NLS-1$ //$NON-NLS-2$
        return close(preprocessor);
    }

    private String condition()
    {
        StringBuilder condition = new StringBuilder();
        while (!at("then") && peek().kind != Kind.EOF) //$NON-NLS-1$
            condition.append(' ').append(next().text);
        next();
        return condition.toString().trim();
    }

    private EObject item(String kind, BooleanSupplier end)
    {
        EObject item = open(kind.isEmpty() ? "PreprocessorItemModule" : "PreprocessorItemStatements"); //$NON-NLS-1$ //$NON-NLS-2$
        if (kind.isEmpty())
            items(item, end);
        else
            statements(item, end);
        return close(item);
    }

    // ---------------------------------------------------------------- expressions

    private EObject expression()
    {
        return binary(() -> binary(this::negation, "and"), "or"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private EObject binary(Supplier<EObject> operand, String... operators)
    {
        EObject left = operand.get();
        while (at(operators))
        {
            EObject binary = wrap("BinaryExpression", left); //$NON-NLS-1$
            Model.set(binary, "left", left); //$NON-NLS-1$
            Model.set(binary, "operation", next().text); //$NON-NLS-1$
            Model.set(binary, "right", operand.get()); //$NON-NLS-1$
            left = close(binary);
        }
        return left;
    }

    private EObject negation()
    {
        if (!at("not")) //$NON-NLS-1$
            return binary(() -> binary(() -> binary(this::unary, "*", "/", "%"), "+", "-"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "=", "<>", "<", ">", "<=", ">="); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        EObject unary = open("UnaryExpression"); //$NON-NLS-1$
        Model.set(unary, "operation", next().text); //$NON-NLS-1$
        Model.set(unary, "operand", negation()); //$NON-NLS-1$
        return close(unary);
    }

    private EObject unary()
    {
        if (!at("-", "+")) //$NON-NLS-1$ //$NON-NLS-2$
            return postfix();
        EObject unary = open("UnaryExpression"); //$NON-NLS-1$
        Model.set(unary, "operation", next().text); //$NON-NLS-1$
        Model.set(unary, "operand", unary()); //$NON-NLS-1$
        return close(unary);
    }

    private EObject postfix()
    {
        EObject expression = primary();
        while (true)
        {
            if (at(".")) //$NON-NLS-1$
            {
                EObject access = wrap("DynamicFeatureAccess", expression); //$NON-NLS-1$
                Model.set(access, "source", expression); //$NON-NLS-1$
                next();
                Model.set(access, "name", next().text); //$NON-NLS-1$
                expression = close(access);
            }
            else if (at("[")) //$NON-NLS-1$
            {
                EObject index = wrap("IndexAccess", expression); //$NON-NLS-1$
                Model.set(index, "source", expression); //$NON-NLS-1$
                next();
                Model.set(index, "index", expression()); //$NON-NLS-1$
                next();
                expression = close(index);
            }
            else if (at("(")) //$NON-NLS-1$
            {
                EObject invocation = wrap("Invocation", expression); //$NON-NLS-1$
                Model.set(invocation, "methodAccess", expression); //$NON-NLS-1$
                arguments(invocation, "params", accept("(")); //$NON-NLS-1$ //$NON-NLS-2$
                expression = close(invocation);
            }
            else
                return expression;
        }
    }

    /** Reads comma separated expressions, an omitted one as an empty expression, up to ")". */
    private void arguments(EObject owner, String feature, boolean parenthesized)
    {
        if (parenthesized && accept(")")) //$NON-NLS-1$
            return;
        do
        {
            if (at(",", ")")) //$NON-NLS-1$ //$NON-NLS-2$
                add(owner, feature, close(open("EmptyExpression"))); //$NON-NLS-1$
            else
                add(owner, feature, expression());
        }
        while (accept(",")); //$NON-NLS-1$
        if (parenthesized)
            accept(")"); //$NON-NLS-1$
    }

    private EObject primary()
    {
        Token token = peek();
        String word = keyword(token);
        EObject expression;
        if (token.kind == Kind.STRING)
        {
            expression = open("StringLiteral"); //$NON-NLS-1$
            do
                add(expression, "lines", next().text); //$NON-NLS-1$
            while (peek().kind == Kind.STRING);
        }
        else if (token.kind == Kind.NUMBER || token.kind == Kind.DATE)
        {
            expression = open(token.kind == Kind.NUMBER ? "NumberLiteral" : "DateLiteral"); //$NON-NLS-1$ //$NON-NLS-2$
            Model.set(expression, "value", next().text); //$NON-NLS-1$
        }
        else if ("true".equals(word) || "false".equals(word)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            expression = open("BooleanLiteral"); //$NON-NLS-1$
            Model.set(expression, "isTrue", "true".equals(word)); //$NON-NLS-1$ //$NON-NLS-2$
            next();
        }
        else if ("undefined".equals(word) || "null".equals(word)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            expression = open("undefined".equals(word) ? "UndefinedLiteral" : "NullLiteral"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            next();
        }
        else if ("new".equals(word)) //$NON-NLS-1$
        {
            if (at(peek(1), "(")) //$NON-NLS-1$
            {
                expression = open("FunctionStyleCreator"); //$NON-NLS-1$
                next();
                next();
                Model.set(expression, "typeNameExpression", expression()); //$NON-NLS-1$
                if (accept(",")) //$NON-NLS-1$
                    Model.set(expression, "paramsExpression", expression()); //$NON-NLS-1$
                next();
                EObject typeName = Model.get(expression, "typeNameExpression"); //$NON-NLS-1$
                EObject type = typeName instanceof StringLiteral
                    ? Platform.type(((StringLiteral)typeName).lines(false).get(0)) : null;
                if (type != null)
                    add(expression, "types", type); //$NON-NLS-1$
            }
            else
            {
                expression = open("OperatorStyleCreator"); //$NON-NLS-1$
                next();
                Model.set(expression, "type", Platform.type(next().text)); //$NON-NLS-1$
                if (at("(")) //$NON-NLS-1$
                    arguments(expression, "params", accept("(")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        else if ("await".equals(word)) //$NON-NLS-1$
        {
            expression = open("AwaitExpression"); //$NON-NLS-1$
            next();
            Model.set(expression, "expression", expression()); //$NON-NLS-1$
        }
        else if (at("(")) //$NON-NLS-1$
        {
            next();
            EObject inner = expression();
            next();
            return inner;
        }
        else if (at("?")) //$NON-NLS-1$
        {
            expression = open("TernaryExpression"); //$NON-NLS-1$
            next();
            next();
            Model.set(expression, "predicate", expression()); //$NON-NLS-1$
            next();
            Model.set(expression, "trueExpression", expression()); //$NON-NLS-1$
            next();
            Model.set(expression, "falseExpression", expression()); //$NON-NLS-1$
            next();
        }
        else if (token.kind == Kind.PUNCT || token.kind == Kind.EOF)
            throw new IllegalStateException(token.text);
        else
        {
            expression = open("StaticFeatureAccess"); //$NON-NLS-1$
            Model.set(expression, "name", next().text); //$NON-NLS-1$
        }
        return close(expression);
    }

    // ---------------------------------------------------------------- linking

    /**
     * Gives each static feature access the entry of what its name stands for: a variable or a
     * parameter of its method, a variable of the module, a method of the module, or a method or
     * property of the module's object, of the platform's global context or of the project's.
     */
    private void link()
    {
        Map<String, Method> methods = new HashMap<>();
        module.allMethods().forEach(m -> methods.put(lower(m.getName()), m));
        for (StaticFeatureAccess access : EcoreUtil2.eAllOfType(module, StaticFeatureAccess.class))
        {
            String name = lower(access.getName());
            Method owner = EcoreUtil2.getContainerOfType(access, Method.class);
            EObject target;
            boolean call = access.eContainer() instanceof Invocation
                && ((Invocation)access.eContainer()).getMethodAccess() == access;
            if (call)
                target = methods.get(name);
            else
            {
                target = owner == null ? null
                    : EcoreUtil2.eAllOfType(owner, Variable.class).stream()
                        .filter(v -> lower(v.getName()).equals(name)).findFirst().orElse(null);
                if (target == null)
                    target = moduleScope.get(name);
            }
            for (int i = 0; target == null && i < contexts.size(); i++)
                target = (call ? contexts.get(i).allMethods() : contexts.get(i).allProperties())
                    .stream()
                    .filter(m -> name.equals(lower(m.getName())) || m.getNameRu() != null && name.equals(lower(m.getNameRu())))
                    .findFirst()
                    .orElse(null);
            if (target != null)
            {
                EObject entry = Model.create(BslPackage.eINSTANCE, "FeatureEntry"); //$NON-NLS-1$
                Model.set(entry, "feature", target); //$NON-NLS-1$
                add(access, "featureEntries", entry); //$NON-NLS-1$
            }
        }
    }

    private static RuleCall stringLine()
    {
        TerminalRule string = XtextFactory.eINSTANCE.createTerminalRule();
        Model.set(string, "name", "STRING"); //$NON-NLS-1$ //$NON-NLS-1$
        RuleCall call = XtextFactory.eINSTANCE.createRuleCall();
        call.setRule(string);
        Assignment assignment = XtextFactory.eINSTANCE.createAssignment();
        assignment.setFeature("lines"); //$NON-NLS-1$
        assignment.setOperator("+="); //$NON-NLS-1$
        assignment.setTerminal(call);
        return call;
    }
}
