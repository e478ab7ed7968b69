package com._1c.g5.v8.dt.ql.parser;

import com._1c.g5.v8.dt.ql.services.QlGrammarAccess;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;
import org.eclipse.xtext.Keyword;

/**
 * Stand-in for the host IDE: the lexer of the query language. A word is a keyword where the
 * language takes it as one: not after a dot or an alias's {@code AS}; {@code VALUE}, {@code TYPE}
 * and {@code CAST} before a parenthesis, {@code REFS} before the kind of a table, the kind of a
 * table before a dot; {@code ПО} is {@code BY} after {@code ORDER}, {@code GROUP}, {@code INDEX}
 * or {@code TOTALS}, else {@code ON}. A function's name is one before a parenthesis.
 */
public class QlLexer
    implements TokenSource
{
    public static final int KEYWORD = 4;

    public static final int FUNCTION = 5;

    public static final int ID = 6;

    public static final int STRING = 7;

    public static final int COMMENT = 8;

    public static final int WS = 9;

    public static final int NUMBER = 10;

    public static final int PARAMETER = 11;

    public static final int PUNCT = 12;

    private final List<Token> tokens = new ArrayList<>();

    private final Map<Token, Keyword> keywords = new IdentityHashMap<>();

    private int next;

    public QlLexer(String text, QlGrammarAccess grammar)
    {
        int line = 1;
        int lineStart = 0;
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            int start = i;
            int type;
            if (Character.isWhitespace(c))
            {
                while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                    i++;
                type = WS;
            }
            else if (text.startsWith("//", i)) //$NON-NLS-1$
            {
                while (i < text.length() && text.charAt(i) != '\n')
                    i++;
                type = COMMENT;
            }
            else if (c == '"')
            {
                i++;
                while (i < text.length() && (text.charAt(i) != '"' || text.startsWith("\"\"", i))) //$NON-NLS-1$
                    i += text.startsWith("\"\"", i) ? 2 : 1; //$NON-NLS-1$
                i = Math.min(i + 1, text.length());
                type = STRING;
            }
            else if (Character.isDigit(c))
            {
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                type = NUMBER;
            }
            else if (Character.isLetter(c) || c == '_' || c == '&')
            {
                i++;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                    i++;
                type = c == '&' ? PARAMETER : ID;
            }
            else
            {
                i++;
                type = PUNCT;
            }
            CommonToken token = new CommonToken(type, text.substring(start, i));
            token.setLine(line);
            token.setCharPositionInLine(start - lineStart);
            token.setStartIndex(start);
            token.setStopIndex(i - 1);
            tokens.add(token);
            for (int j = start; j < i; j++)
            {
                if (text.charAt(j) == '\n')
                {
                    line++;
                    lineStart = j + 1;
                }
            }
        }
        for (int t = 0; t < tokens.size(); t++)
            classify(t, grammar);
    }

    private void classify(int index, QlGrammarAccess grammar)
    {
        CommonToken token = (CommonToken)tokens.get(index);
        if (token.getType() != ID)
            return;
        String text = token.getText();
        String previous = text(significant(index, -1));
        String following = text(significant(index, 1));
        if (".".equals(previous)) //$NON-NLS-1$
            return;
        List<Keyword> kinds = QlGrammarAccess.find(grammar.getTableKindsRule(), text);
        if (!kinds.isEmpty() && ".".equals(following)) //$NON-NLS-1$
        {
            keyword(token, kinds.get(0));
            return;
        }
        if (isAs(previous))
            return;
        List<Keyword> functions = QlGrammarAccess.find(grammar.getFunctionsRule(), text);
        if (!functions.isEmpty() && "(".equals(following)) //$NON-NLS-1$
        {
            token.setType(FUNCTION);
            keywords.put(token, functions.get(0));
            return;
        }
        List<Keyword> found = QlGrammarAccess.find(grammar.getKeywordsRule(), text);
        if (found.isEmpty())
            return;
        String english = QlGrammarAccess.translate(found.get(0), false);
        if (List.of("VALUE", "TYPE", "CAST").contains(english) && !"(".equals(following) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            || english.equals("REFS") && QlGrammarAccess.find(grammar.getTableKindsRule(), following).isEmpty()) //$NON-NLS-1$
            return;
        Keyword keyword = found.get(0);
        if (found.size() > 1)
            keyword = found.get(isBy(index) ? 0 : 1);
        keyword(token, keyword);
    }

    private void keyword(CommonToken token, Keyword keyword)
    {
        token.setType(KEYWORD);
        keywords.put(token, keyword);
    }

    private static boolean isAs(String text)
    {
        return "AS".equalsIgnoreCase(text) || "КАК".equalsIgnoreCase(text); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return whether the last keyword before the token that {@code ПО} follows is not a join */
    private boolean isBy(int index)
    {
        for (int i = index - 1; i >= 0; i--)
        {
            Keyword keyword = keywords.get(tokens.get(i));
            String english = keyword == null ? "" : QlGrammarAccess.translate(keyword, false); //$NON-NLS-1$
            if (List.of("ORDER", "GROUP", "INDEX", "TOTALS").contains(english)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                return true;
            if (english.equals("JOIN")) //$NON-NLS-1$
                return false;
        }
        return false;
    }

    private Token significant(int index, int step)
    {
        for (int i = index + step; i >= 0 && i < tokens.size(); i += step)
        {
            int type = tokens.get(i).getType();
            if (type != WS && type != COMMENT)
                return tokens.get(i);
        }
        return null;
    }

    private static String text(Token token)
    {
        return token == null ? null : token.getText();
    }

    /** @return the tokens of the text, its white space and comments among them */
    public List<Token> getTokens()
    {
        return tokens;
    }

    /** @return the keyword, or the function's name, that the token is, or null */
    public Keyword getKeyword(Token token)
    {
        return keywords.get(token);
    }

    @Override
    public Token nextToken()
    {
        return next < tokens.size() ? tokens.get(next++) : Token.EOF_TOKEN;
    }

    @Override
    public String getSourceName()
    {
        return "qldcs"; //$NON-NLS-1$
    }
}
