// Stand-in for Jira's JqlOperandResolver: turns an operand into its values.
package com.atlassian.jira.jql.operand;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;

import java.util.List;

public interface JqlOperandResolver
{
    List<QueryLiteral> getValues(ApplicationUser searcher, Operand operand, TerminalClause terminalClause);
}
