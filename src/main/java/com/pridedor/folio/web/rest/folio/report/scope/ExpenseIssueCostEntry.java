/*
 * One issue's expense cost line, serialized through JAXB. Cost starts at zero, and direct decides
 * which expense total IssueCostEntry adds the cost to.
 */
package com.pridedor.folio.web.rest.folio.report.scope;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("UnusedDeclaration")
@XmlRootElement
public class ExpenseIssueCostEntry extends RestTemplate
{
    @XmlElement
    public BigDecimal cost = BigDecimal.ZERO;

    @XmlElement
    public String name;

    @XmlElement
    public boolean direct;
}
