/*
 * Position cost line that also carries worked effort. synchronizedWithWorklogs decides whether
 * IssueCostEntry adds it to the direct or the indirect effort totals.
 */
package com.pridedor.folio.web.rest.folio.report.scope;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("UnusedDeclaration")
@XmlRootElement
public class PositionIssueCostEntry extends ExpenseIssueCostEntry
{

    @XmlElement
    public BigDecimal effort = BigDecimal.ZERO;

    @XmlElement
    public boolean synchronizedWithWorklogs;
}
