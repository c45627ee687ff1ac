// Part of the Jira host stand-in: the JQL parser (conditions with AND, OR, NOT and parentheses; =, !=, ~, !~, <, >, <=,
// >=, IN, NOT IN, IS, IS NOT; quoted and plain values, lists, EMPTY, functions; ORDER BY).
package jirahost.issues;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;
import com.atlassian.query.order.OrderBy;
import com.atlassian.query.order.SearchSort;
import com.atlassian.query.order.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns JQL text into a Query. The constructor splits the text into tokens: quoted text,
 * parentheses and commas, runs of operator characters, and plain words. parse then reads these
 * tokens by recursive descent, with OR binding looser than AND and NOT, and handles an optional
 * ORDER BY. It differs from Jira's parser in three ways. A backslash in quoted text keeps only the
 * next character, so an escape like \n yields n. Word operators other than IN, NOT IN, IS and IS
 * NOT must match an Operator display string exactly, including case. History operators such as WAS
 * and CHANGED take none of Jira's BY, DURING, BEFORE, AFTER, ON, FROM or TO predicates.
 */
public final class Jql
{
    /** The JQL text is not well formed. */
    public static class ParseException extends RuntimeException
    {
        ParseException(String message)
        {
            super(message);
        }
    }

    private static final String OPERATOR_CHARS = "=!~<>";
    private static final String SPECIAL = "(),\"'" + OPERATOR_CHARS;

    private final List<String> tokens = new ArrayList<String>();
    private final List<Boolean> quoted = new ArrayList<Boolean>();
    private int position;

    private Jql(String text)
    {
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '"' || c == '\'')
            {
                StringBuilder value = new StringBuilder();
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c)
                {
                    value.append(text.charAt(j) == '\\' && j + 1 < text.length() ? text.charAt(++j) : text.charAt(j));
                    j++;
                }
                if (j >= text.length())
                {
                    throw new ParseException("Error in the JQL Query: the quoted text " + value + " is not closed.");
                }
                add(value.toString(), true);
                i = j + 1;
            }
            else if (c == '(' || c == ')' || c == ',')
            {
                add(String.valueOf(c), false);
                i++;
            }
            else if (OPERATOR_CHARS.indexOf(c) >= 0)
            {
                int j = i + 1;
                while (j < text.length() && OPERATOR_CHARS.indexOf(text.charAt(j)) >= 0)
                {
                    j++;
                }
                add(text.substring(i, j), false);
                i = j;
            }
            else
            {
                int j = i;
                while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && SPECIAL.indexOf(text.charAt(j)) < 0)
                {
                    j++;
                }
                add(text.substring(i, j), false);
                i = j;
            }
        }
    }

    private void add(String token, boolean isQuoted)
    {
        tokens.add(token);
        quoted.add(isQuoted);
    }

    public static Query parse(String text)
    {
        Jql parser = new Jql(text == null ? "" : text);
        Clause where = parser.atEnd() || parser.isWord("order") ? null : parser.or();
        List<SearchSort> sorts = new ArrayList<SearchSort>();
        if (parser.isWord("order"))
        {
            parser.position++;
            parser.expectWord("by");
            do
            {
                String field = parser.next("a field name");
                SortOrder order = parser.isWord("asc") || parser.isWord("desc") ? SortOrder.valueOf(parser.next("").toUpperCase()) : null;
                sorts.add(new SearchSort(field, order));
            }
            while (parser.skip(","));
        }
        if (!parser.atEnd())
        {
            throw new ParseException("Error in the JQL Query: Expecting either 'OR' or 'AND' but got '" + parser.peek() + "'.");
        }
        return new QueryImpl(where, new OrderBy(sorts));
    }

    private boolean atEnd()
    {
        return position >= tokens.size();
    }

    private String peek()
    {
        return atEnd() ? null : tokens.get(position);
    }

    private boolean isWord(String word)
    {
        return !atEnd() && !quoted.get(position) && tokens.get(position).equalsIgnoreCase(word);
    }

    private boolean skip(String token)
    {
        if (isWord(token))
        {
            position++;
            return true;
        }
        return false;
    }

    private String next(String expected)
    {
        if (atEnd())
        {
            throw new ParseException("Error in the JQL Query: Expecting " + expected + " but the query ended.");
        }
        return tokens.get(position++);
    }

    private void expectWord(String word)
    {
        if (!skip(word))
        {
            throw new ParseException("Error in the JQL Query: Expecting '" + word + "' but got '" + peek() + "'.");
        }
    }

    private Clause or()
    {
        List<Clause> clauses = new ArrayList<Clause>();
        do
        {
            clauses.add(and());
        }
        while (skip("or") || skip("||"));
        return clauses.size() == 1 ? clauses.get(0) : new OrClause(clauses);
    }

    private Clause and()
    {
        List<Clause> clauses = new ArrayList<Clause>();
        do
        {
            clauses.add(not());
        }
        while (skip("and") || skip("&&"));
        return clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses);
    }

    private Clause not()
    {
        if (skip("not") || skip("!"))
        {
            return new NotClause(not());
        }
        if (skip("("))
        {
            Clause clause = or();
            expectWord(")");
            return clause;
        }
        return terminal();
    }

    private Clause terminal()
    {
        boolean nameQuoted = !atEnd() && quoted.get(position);
        String name = next("a field name");
        if (!nameQuoted && SPECIAL.indexOf(name.charAt(0)) >= 0)
        {
            throw new ParseException("Error in the JQL Query: Expecting a field name but got '" + name + "'.");
        }
        Operator operator = operator();
        Operand operand;
        if (operator == Operator.IS || operator == Operator.IS_NOT)
        {
            if (!skip("empty") && !skip("null"))
            {
                throw new ParseException("Error in the JQL Query: Expecting 'EMPTY' after '" + operator.getDisplayString() + "'.");
            }
            operand = EmptyOperand.EMPTY;
        }
        else if (operator == Operator.IN || operator == Operator.NOT_IN)
        {
            expectWord("(");
            List<Operand> values = new ArrayList<Operand>();
            if (!skip(")"))
            {
                do
                {
                    values.add(value());
                }
                while (skip(","));
                expectWord(")");
            }
            operand = new MultiValueOperand(values);
        }
        else
        {
            operand = value();
        }
        return new TerminalClauseImpl(name, operator, operand);
    }

    private Operator operator()
    {
        String token = next("an operator");
        if (token.equalsIgnoreCase("in"))
        {
            return Operator.IN;
        }
        if (token.equalsIgnoreCase("not"))
        {
            expectWord("in");
            return Operator.NOT_IN;
        }
        if (token.equalsIgnoreCase("is"))
        {
            return skip("not") ? Operator.IS_NOT : Operator.IS;
        }
        for (Operator operator : Operator.values())
        {
            if (operator.getDisplayString().equals(token))
            {
                return operator;
            }
        }
        throw new ParseException("Error in the JQL Query: '" + token + "' is not a JQL operator.");
    }

    private Operand value()
    {
        boolean isQuoted = !atEnd() && quoted.get(position);
        String token = next("a value");
        if (!isQuoted && (token.equalsIgnoreCase("empty") || token.equalsIgnoreCase("null")))
        {
            return EmptyOperand.EMPTY;
        }
        if (!isQuoted && SPECIAL.indexOf(token.charAt(0)) >= 0)
        {
            throw new ParseException("Error in the JQL Query: Expecting a value but got '" + token + "'.");
        }
        if (!isQuoted && skip("("))
        {
            List<String> args = new ArrayList<String>();
            if (!skip(")"))
            {
                do
                {
                    args.add(next("an argument"));
                }
                while (skip(","));
                expectWord(")");
            }
            return new FunctionOperand(token, args);
        }
        if (!isQuoted && token.matches("-?[1-9]\\d{0,17}|0"))
        {
            return new SingleValueOperand(Long.valueOf(token));
        }
        return new SingleValueOperand(token);
    }
}
