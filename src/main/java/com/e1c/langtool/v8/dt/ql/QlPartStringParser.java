package com.e1c.langtool.v8.dt.ql;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.ql.model.FunctionExpression;
import com._1c.g5.v8.dt.ql.model.QlPackage;
import com._1c.g5.v8.dt.ql.parser.QlLexer;
import com._1c.g5.v8.dt.ql.services.QlGrammarAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.Token;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Reads a part of a query text, such as a condition that a literal adds to a query, into the
 * tokens of the query language's lexer.
 */
public class QlPartStringParser
    implements Iterable<Token>
{
    private final QlGrammarAccess grammar = IResourceServiceProvider.Registry.INSTANCE
        .getResourceServiceProvider(URI.createURI("part.qldcs")) //$NON-NLS-1$
        .get(QlGrammarAccess.class);

    private QlLexer lexer;

    public void setString(String text)
    {
        lexer = new QlLexer(text, grammar);
    }

    @Override
    public Iterator<Token> iterator()
    {
        return lexer.getTokens().iterator();
    }

    /** @return whether the token is white space, punctuation, a number or a parameter: nothing to translate */
    public boolean isSkipToken(Token token)
    {
        int type = token.getType();
        return type == QlLexer.WS || type == QlLexer.PUNCT || type == QlLexer.NUMBER || type == QlLexer.PARAMETER;
    }

    public boolean isKeyword(Token token)
    {
        return token.getType() == QlLexer.KEYWORD;
    }

    public boolean isStringLiteral(Token token)
    {
        return token.getType() == QlLexer.STRING;
    }

    public boolean isComment(Token token)
    {
        return token.getType() == QlLexer.COMMENT;
    }

    public boolean isFunction(Token token)
    {
        return token.getType() == QlLexer.FUNCTION;
    }

    /**
     * @return the grammar's keywords spelled as the token: the one the lexer took first, then the
     *     others
     */
    public List<Keyword> getKeyword(Token token)
    {
        List<Keyword> keywords = new ArrayList<>();
        if (lexer.getKeyword(token) != null)
            keywords.add(lexer.getKeyword(token));
        for (Keyword keyword : QlGrammarAccess.find(grammar.getTableKindsRule(), token.getText()))
        {
            if (!keywords.contains(keyword))
                keywords.add(keyword);
        }
        for (Keyword keyword : QlGrammarAccess.find(grammar.getKeywordsRule(), token.getText()))
        {
            if (!keywords.contains(keyword))
                keywords.add(keyword);
        }
        return keywords;
    }

    /** @return the function the token calls, with its English and Russian names, or null */
    public FunctionExpression getFunction(Token token, StringLiteral literal)
    {
        Keyword keyword = isFunction(token) ? lexer.getKeyword(token) : null;
        if (keyword == null)
            return null;
        FunctionExpression function = (FunctionExpression)QlPackage.eINSTANCE.getEFactoryInstance()
            .create(QlPackage.Literals.FUNCTION_EXPRESSION);
        function.setName(QlGrammarAccess.translate(keyword, false));
        function.setNameRu(QlGrammarAccess.translate(keyword, true));
        return function;
    }

    /** @return the keyword or function name the token is, or null for any other token */
    public String getTokenName(Token token)
    {
        Keyword keyword = lexer.getKeyword(token);
        return keyword == null ? null : keyword.getValue();
    }
}
