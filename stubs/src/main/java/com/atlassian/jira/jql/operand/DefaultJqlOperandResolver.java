// Stand-in for Jira's JqlOperandResolver implementation: single and list values, EMPTY, and the functions currentUser()
// and now() (unknown functions give no values).
package com.atlassian.jira.jql.operand;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultJqlOperandResolver implements JqlOperandResolver
{
    @Override
    public List<QueryLiteral> getValues(ApplicationUser searcher, Operand operand, TerminalClause terminalClause)
    {
        List<QueryLiteral> values = new ArrayList<QueryLiteral>();
        if (operand instanceof SingleValueOperand)
        {
            SingleValueOperand single = (SingleValueOperand) operand;
            values.add(single.getLongValue() != null ? new QueryLiteral(operand, single.getLongValue())
                    : new QueryLiteral(operand, single.getStringValue()));
        }
        else if (operand instanceof MultiValueOperand)
        {
            for (Operand value : ((MultiValueOperand) operand).getValues())
            {
                values.addAll(getValues(searcher, value, terminalClause));
            }
        }
        else if (operand instanceof EmptyOperand)
        {
            values.add(new QueryLiteral(operand));
        }
        else if (operand instanceof FunctionOperand && "currentuser".equalsIgnoreCase(operand.getName()))
        {
            values.add(searcher == null ? new QueryLiteral(operand) : new QueryLiteral(operand, searcher.getKey()));
        }
        else if (operand instanceof FunctionOperand && "now".equalsIgnoreCase(operand.getName()))
        {
            // now() resolves here to the text "now", whereas Jira's now() function gives the
            // current time as a number of milliseconds.
            values.add(new QueryLiteral(operand, "now"));
        }
        else
        {
            return Collections.emptyList();
        }
        return values;
    }
}
