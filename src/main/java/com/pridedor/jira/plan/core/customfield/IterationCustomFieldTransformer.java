package com.pridedor.jira.plan.core.customfield;

import com.atlassian.jira.issue.customfields.searchers.transformer.AbstractCustomFieldSearchInputTransformer;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.search.searchers.transformer.SimpleNavigatorCollectorVisitor;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts between the search form and JQL for the iteration field. Only a single clause with one
 * value can be shown back in the form.
 */
public class IterationCustomFieldTransformer extends AbstractCustomFieldSearchInputTransformer implements SearchInputTransformer
{

    private final ClauseNames clauseNames;

    private final JqlOperandResolver operandResolver;

    public IterationCustomFieldTransformer(String urlParameterName, CustomField field, ClauseNames clauseNames, CustomFieldInputHelper customFieldInputHelper, JqlOperandResolver operandResolver)
    {
        super(field, urlParameterName, customFieldInputHelper);
        this.clauseNames = clauseNames;
        this.operandResolver = operandResolver;
    }

    /**
     * This transforms a Query object, originally from a search request, into a
     * set of parameters (CustomFieldParams)
     *
     * @param user          user
     * @param query         the query
     * @param searchContext the context
     * @return the CustomFieldParams object containing the single value of the field in the query.
     * if we cannot transform the query then we return null
     */
    @Override
    protected CustomFieldParams getParamsFromSearchRequest(ApplicationUser user, Query query, SearchContext searchContext)
    {
        if (query == null)
        {
            return null;
        }
        // The visitor collects only clauses on this field's JQL names.
        SimpleNavigatorCollectorVisitor visitor = new SimpleNavigatorCollectorVisitor(clauseNames.getJqlFieldNames());
        if (query.getWhereClause() != null)
        {
            // There is a WHERE clause
            query.getWhereClause().accept(visitor);
            // The visitor reports invalid when it meets a clause it cannot show, and the form then
            // gets no value.
            if (!visitor.isValid())
            {
                return null;
            }
            List<TerminalClause> clauses = visitor.getClauses();

            // We only support a single clause. If there are more then we cannot handle it.
            if (clauses.size() != 1)
            {
                return null;
            }

            TerminalClause clause = clauses.get(0);
            List<QueryLiteral> literals = operandResolver.getValues(user, clause.getOperand(), clause);
            // A list such as "in (1, 2)" resolves to several literals and is rejected, because the
            // form holds one value.
            if ((literals == null) || (literals.size() != 1))
            {
                return null;
            }

            return new CustomFieldParamsImpl(getCustomField(), literals);
        }
        else
            return null;
    }

    /**
     * converts the incoming params to a query that JIRA can process.
     * Each numeric value becomes an 'equals' clause; several values are joined with OR.
     * The Clause may be null if there are no Fields on which to search.
     *
     * @param user               user
     * @param customFieldParams the custom field params
     * @return the query clause
     */
    @Override
    protected Clause getClauseFromParams(ApplicationUser user, CustomFieldParams customFieldParams)
    {
        List<Clause> clauses = new ArrayList();

        for (Object searchValue : customFieldParams.getAllValues())
        {
            if ((searchValue instanceof QueryLiteral))
            {
                // Values can come as QueryLiterals from a parsed query or as plain strings from
                // the form, so both are handled.
                clauses.add(createSearchClause(user, ((QueryLiteral)searchValue).getStringValue()));
            }
            else
            {
                // Any value that is neither a QueryLiteral nor a String throws ClassCastException
                // here.
                clauses.add(createSearchClause(user, (String)searchValue));
            }
        }
        clauses.removeIf(c -> c == null);
        // Empty when there were no values or none of them was numeric.
        if (clauses.isEmpty())
        {
            return null;
        }
        if (clauses.size() == 1)
        {
            return (Clause)clauses.get(0);
        }
        return new OrClause(clauses);
    }

    Clause createSearchClause(ApplicationUser user, String value)
        {
            // isNumeric accepts digits only, so "-1", "1.5" and "" all give null.
            if( StringUtils.isNumeric(value) ) {
                Operand o = new SingleValueOperand(value);
                return new TerminalClauseImpl(getClauseName(user, this.clauseNames), Operator.EQUALS, o);
            } else {
                return null;
            }
        }

    /**
     * Reports whether the relevant clauses can be shown in the filter form.
     */
    @Override
    public boolean doRelevantClausesFitFilterForm(ApplicationUser user, Query query, SearchContext searchContext)
    {
        // The form fits when no clause uses this field, or when the clauses can be shown in it.
        if ((query == null) || (query.getWhereClause() == null))
        {
            return true;
        }
        SimpleNavigatorCollectorVisitor visitor = new SimpleNavigatorCollectorVisitor(clauseNames.getJqlFieldNames());
        query.getWhereClause().accept(visitor);
        return visitor.getClauses().isEmpty() || (getParamsFromSearchRequest(user, query, searchContext) != null);
    }
}
