package host;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.ql.model.QlPackage;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com._1c.g5.v8.dt.ql.parser.QlLexer;
import com._1c.g5.v8.dt.ql.services.QlGrammarAccess;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.Token;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.TerminalRule;
import org.eclipse.xtext.XtextFactory;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.impl.NodeModelBuilder;

/**
 * Stand-in for the host IDE's query language parser: reads a query text into a {@link QuerySchema}
 * with the Xtext node model. A query's selected fields ({@code field [AS alias]}, the alias computed
 * from a field's path when none is given), its sources ({@code Kind.Name [AS alias]}, a temporary
 * table, or a nested query) and the field paths and function calls of its other clauses are read;
 * a batch's queries (separated by {@code ;}) and those that unions join are the schema's queries. A
 * leaf of a keyword has the grammar's keyword as its grammar element, a leaf of a path segment,
 * an alias or a table name the rule call of the assignment {@code content}, {@code alias} or
 * {@code table}.
 */
public final class QlReader
{
    private static final RuleCall CONTENT = assignment("content"); //$NON-NLS-1$

    private static final RuleCall ALIAS = assignment("alias"); //$NON-NLS-1$

    private static final RuleCall TABLE = assignment("table"); //$NON-NLS-1$

    /** The keywords that end the list of selected fields or a source. */
    private static final List<String> CLAUSES = List.of("FROM", "INTO", "WHERE", "GROUP", "ORDER", "HAVING", "UNION", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "TOTALS", "FOR", "INDEX", "LEFT", "RIGHT", "INNER", "FULL", "JOIN", "ON", "AUTOORDER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

    private final QlLexer lexer;

    private final List<Token> tokens;

    private final Configuration configuration;

    private final NodeModelBuilder builder = new NodeModelBuilder();

    private final QuerySchema schema = Model.create(QlPackage.eINSTANCE, "QuerySchema"); //$NON-NLS-1$

    private final List<Resource.Diagnostic> errors = new ArrayList<>();

    private ICompositeNode current;

    private int pos;

    private QlReader(String text, QlGrammarAccess grammar, Configuration configuration)
    {
        lexer = new QlLexer(text, grammar);
        tokens = lexer.getTokens();
        this.configuration = configuration;
        current = builder.newRootNode(text);
        builder.associateWithSemanticElement(current, schema);
    }

    /**
     * @param configuration the configuration whose metadata objects the tables name, or null
     * @return the schema read from the text; {@code NodeModelUtils.getNode(schema)} is the root of
     *     its node model
     */
    public static QuerySchema read(String text, QlGrammarAccess grammar, Configuration configuration)
    {
        return read(text, grammar, configuration, new ArrayList<>());
    }

    /**
     * @param errors gets the syntax errors of the text: an unclosed string, an unbalanced
     *     parenthesis, a missing field, table or alias
     * @return the schema read from the text
     */
    public static QuerySchema read(String text, QlGrammarAccess grammar, Configuration configuration,
        List<Resource.Diagnostic> errors)
    {
        QlReader reader = new QlReader(text, grammar, configuration);
        reader.check();
        errors.addAll(reader.errors);
        while (reader.pos < reader.tokens.size())
        {
            if (reader.is(reader.significant(), "SELECT")) //$NON-NLS-1$
                reader.query(reader.end(reader.pos, List.of("UNION", ";"))); //$NON-NLS-1$ //$NON-NLS-2$
            else
                reader.rest(reader.significant() + 1);
        }
        return reader.schema;
    }

    /** Finds the syntax errors of the tokens. */
    private void check()
    {
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++)
        {
            Token token = tokens.get(i);
            String text = token.getText();
            int next = significant(i + 1);
            Token following = next < tokens.size() ? tokens.get(next) : null;
            if (token.getType() == QlLexer.STRING && (text.length() < 2 || !text.endsWith("\""))) //$NON-NLS-1$
                error("Unclosed string", token); //$NON-NLS-1$
            else if ("(".equals(text)) //$NON-NLS-1$
                depth++;
            else if (")".equals(text) && --depth < 0) //$NON-NLS-1$
            {
                error("Unexpected )", token); //$NON-NLS-1$
                depth = 0;
            }
            else if ((",".equals(text) || is(i, "SELECT")) && (following == null || ",".equals(following.getText()) //$NON-NLS-1$ //$NON-NLS-2$
                || end(next, CLAUSES) == next && !is(next, "ALLOWED") && !is(next, "DISTINCT") && !is(next, "TOP"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                error("Field expected", token); //$NON-NLS-1$
            else if ((is(i, "FROM") || is(i, "JOIN")) && (following == null || following.getType() != QlLexer.ID //$NON-NLS-1$ //$NON-NLS-2$
                && following.getType() != QlLexer.KEYWORD && !"(".equals(following.getText()))) //$NON-NLS-1$
                error("Table expected", token); //$NON-NLS-1$
            else if (is(i, "AS") && (following == null || following.getType() != QlLexer.ID //$NON-NLS-1$
                && following.getType() != QlLexer.KEYWORD))
                error("Alias expected", token); //$NON-NLS-1$
        }
        if (depth > 0)
            error("Missing )", tokens.get(tokens.size() - 1)); //$NON-NLS-1$
    }

    private void error(String message, Token token)
    {
        errors.add(Language.syntaxError(message, token.getLine(), token.getCharPositionInLine() + 1));
    }

    /** Reads the query up to the token. */
    private void query(int end)
    {
        EObject query = open("QuerySchemaQuery"); //$NON-NLS-1$
        Model.list(schema, "queries").add(query); //$NON-NLS-1$
        boolean sources = false;
        for (int next = significant(); next < end; next = significant())
        {
            if (is(next, "SELECT")) //$NON-NLS-1$
            {
                leaf();
                while (is(significant(), "ALLOWED") || is(significant(), "DISTINCT") || is(significant(), "TOP")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                {
                    boolean top = is(significant(), "TOP"); //$NON-NLS-1$
                    leaf();
                    if (top)
                        leaf();
                }
                int fieldsEnd = Math.min(end(pos, CLAUSES), end);
                while (significant() < fieldsEnd)
                {
                    field(query, Math.min(end(pos, List.of(",")), fieldsEnd)); //$NON-NLS-1$
                    if (significant() < fieldsEnd)
                        leaf();
                }
            }
            else if (is(next, "FROM") || is(next, "JOIN") || sources && ",".equals(tokens.get(next).getText())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
                leaf();
                sources = true;
                source(query, end);
            }
            else
            {
                if (tokens.get(next).getType() == QlLexer.KEYWORD)
                    sources = false;
                expressions(query, "expressions", next + 1); //$NON-NLS-1$
            }
        }
        rest(end);
        close();
    }

    /** Reads a selected field up to the token. */
    private void field(EObject query, int end)
    {
        EObject field = open("QuerySchemaExpression"); //$NON-NLS-1$
        Model.list(query, "fields").add(field); //$NON-NLS-1$
        int as = end(pos, List.of("AS")); //$NON-NLS-1$
        int expressionEnd = Math.min(as, end);
        int start = significant();
        String path = path(start);
        if (path != null && significant(pathEnd(start)) >= expressionEnd)
        {
            field.eSet(field.eClass().getEStructuralFeature("expression"), expression(pathEnd(start))); //$NON-NLS-1$
            Model.set(field, "alias", path.substring(path.lastIndexOf('.') + 1)); //$NON-NLS-1$
            Model.set(field, "computeAlias", true); //$NON-NLS-1$
        }
        expressions(query, "expressions", expressionEnd); //$NON-NLS-1$
        if (as < end)
        {
            leaf();
            if (significant() < end)
            {
                Model.set(field, "alias", tokens.get(significant()).getText()); //$NON-NLS-1$
                Model.set(field, "computeAlias", false); //$NON-NLS-1$
                leaf(ALIAS);
            }
        }
        rest(end);
        close();
    }

    /** Reads a source: a table of a metadata object or a temporary one, or a nested query. */
    private void source(EObject query, int end)
    {
        EObject source = open("QuerySchemaSource"); //$NON-NLS-1$
        Model.list(query, "sources").add(source); //$NON-NLS-1$
        int start = significant();
        if (start < end && "(".equals(tokens.get(start).getText())) //$NON-NLS-1$
        {
            int close = closing(start);
            leaf();
            query(close);
            leaf();
        }
        else if (start < end && tokens.get(start).getType() == QlLexer.KEYWORD
            && ".".equals(tokens.get(significant(start + 1)).getText())) //$NON-NLS-1$
        {
            String kind = QlGrammarAccess.translate(lexer.getKeyword(tokens.get(start)), false);
            leaf();
            leaf(null);
            if (significant() < end)
            {
                String name = tokens.get(significant()).getText();
                Model.set(source, "table", kind + "." + name); //$NON-NLS-1$
                Model.set(source, "mdObject", V8Projects.mdObject(configuration, kind, name)); //$NON-NLS-1$
                leaf(TABLE);
            }
        }
        else if (start < end && tokens.get(start).getType() == QlLexer.ID)
        {
            Model.set(source, "table", tokens.get(start).getText()); //$NON-NLS-1$
            leaf(TABLE);
        }
        int stop = end(pos, CLAUSES.stream().filter(word -> !word.equals("AS")).toList()); //$NON-NLS-1$
        for (int next = significant(); next < Math.min(stop, end) && !is(next, "AS") //$NON-NLS-1$
            && !",".equals(tokens.get(next).getText()); next = significant()) //$NON-NLS-1$
            expressions(query, "expressions", next + 1); //$NON-NLS-1$
        if (is(significant(), "AS") && significant() < end) //$NON-NLS-1$
        {
            leaf();
            Model.set(source, "alias", tokens.get(significant()).getText()); //$NON-NLS-1$
            leaf(ALIAS);
        }
        close();
    }

    /** Reads the tokens up to the token: field paths and function calls are expressions of the owner. */
    private void expressions(EObject owner, String feature, int end)
    {
        while (pos < end)
        {
            int start = significant();
            if (start >= end)
            {
                rest(end);
                return;
            }
            Token token = tokens.get(start);
            if (path(start) != null)
                Model.list(owner, feature).add(expression(pathEnd(start)));
            else if (token.getType() == QlLexer.FUNCTION)
            {
                EObject function = open("FunctionExpression"); //$NON-NLS-1$
                Keyword keyword = lexer.getKeyword(token);
                Model.set(function, "name", QlGrammarAccess.translate(keyword, false)); //$NON-NLS-1$
                Model.set(function, "nameRu", QlGrammarAccess.translate(keyword, true)); //$NON-NLS-1$
                leaf();
                close();
                Model.list(owner, feature).add(function);
            }
            else if ("(".equals(token.getText()) && is(significant(start + 1), "SELECT")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                int close = closing(start);
                leaf();
                query(close);
                leaf();
            }
            else
                leaf();
        }
    }

    /** Reads the path up to the token into a common expression. */
    private EObject expression(int end)
    {
        EObject expression = open("CommonExpression"); //$NON-NLS-1$
        StringBuilder content = new StringBuilder();
        while (pos < end)
        {
            Token token = tokens.get(significant());
            content.append(token.getText());
            leaf(token.getType() == QlLexer.ID ? CONTENT : null);
        }
        Model.set(expression, "content", content.toString()); //$NON-NLS-1$
        close();
        return expression;
    }

    /** @return the path of names ({@code A.B.C}) that starts at the token, or null */
    private String path(int start)
    {
        if (start >= tokens.size() || tokens.get(start).getType() != QlLexer.ID)
            return null;
        StringBuilder path = new StringBuilder();
        int end = pathEnd(start);
        for (int i = start; i < end; i++)
            path.append(tokens.get(i).getText());
        return path.toString();
    }

    /** @return the index after the path that starts at the token */
    private int pathEnd(int start)
    {
        int i = start + 1;
        while (i + 1 < tokens.size() && ".".equals(tokens.get(i).getText()) //$NON-NLS-1$
            && tokens.get(i + 1).getType() == QlLexer.ID)
            i += 2;
        return i;
    }

    /** @return the index of the first of the words (keywords in English, or punctuation) outside parentheses from the token on, or the count of tokens */
    private int end(int from, List<String> words)
    {
        int depth = 0;
        for (int i = from; i < tokens.size(); i++)
        {
            String text = tokens.get(i).getText();
            if (depth == 0 && (words.contains(text) || tokens.get(i).getType() == QlLexer.KEYWORD
                && words.contains(QlGrammarAccess.translate(lexer.getKeyword(tokens.get(i)), false))))
                return i;
            if ("(".equals(text)) //$NON-NLS-1$
                depth++;
            else if (")".equals(text) && --depth < 0) //$NON-NLS-1$
                return i;
        }
        return tokens.size();
    }

    /** @return the index of the parenthesis that closes the one at the token */
    private int closing(int open)
    {
        return end(open + 1, List.of());
    }

    private boolean is(int index, String english)
    {
        return index < tokens.size() && tokens.get(index).getType() == QlLexer.KEYWORD
            && QlGrammarAccess.translate(lexer.getKeyword(tokens.get(index)), false).equals(english);
    }

    /** @return the index of the first token from the current one on that is no white space or comment */
    private int significant()
    {
        return significant(pos);
    }

    private int significant(int from)
    {
        int i = from;
        while (i < tokens.size() && (tokens.get(i).getType() == QlLexer.WS || tokens.get(i).getType() == QlLexer.COMMENT))
            i++;
        return i;
    }

    /** Adds the next token, and the hidden ones before it, to the current node. */
    private void leaf()
    {
        Token token = tokens.get(significant());
        leaf(lexer.getKeyword(token));
    }

    private void leaf(EObject element)
    {
        int next = significant();
        while (pos < next)
            add(tokens.get(pos++), null, true);
        if (pos < tokens.size())
            add(tokens.get(pos++), element, false);
    }

    /** Adds the tokens up to the token to the current node. */
    private void rest(int end)
    {
        while (pos < end)
        {
            if (significant() < end)
                leaf();
            else
                add(tokens.get(pos++), null, true);
        }
    }

    private void add(Token token, EObject element, boolean hidden)
    {
        int offset = ((org.antlr.runtime.CommonToken)token).getStartIndex();
        builder.newLeafNode(offset, token.getText().length(), element, hidden, null, current);
    }

    private EObject open(String eClass)
    {
        EObject object = Model.create(QlPackage.eINSTANCE, eClass);
        current = builder.newCompositeNode(null, 0, current);
        builder.associateWithSemanticElement(current, object);
        return object;
    }

    private void close()
    {
        current = current.getParent();
    }

    private static RuleCall assignment(String feature)
    {
        TerminalRule id = XtextFactory.eINSTANCE.createTerminalRule();
        id.setName("ID"); //$NON-NLS-1$
        RuleCall call = XtextFactory.eINSTANCE.createRuleCall();
        call.setRule(id);
        Assignment assignment = XtextFactory.eINSTANCE.createAssignment();
        assignment.setFeature(feature);
        assignment.setOperator("="); //$NON-NLS-1$
        assignment.setTerminal(call);
        return call;
    }
}
