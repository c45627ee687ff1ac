// Stand-in for Jira's TerminalClause: a condition on one field (name, operator, operand).
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

public interface TerminalClause extends Clause
{
    Operand getOperand();

    Operator getOperator();
}
