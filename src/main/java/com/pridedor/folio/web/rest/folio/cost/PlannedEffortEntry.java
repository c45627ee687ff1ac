/*
 * Serializable holder of a planned effort amount and the number of issues it covers, read and
 * written through plain accessors.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PlannedEffortEntry extends RestTemplate {
    /**
     * Has no default value, so it stays null until setEffort is called.
     */
    @XmlElement
    private BigDecimal effort;
    @XmlElement
    private int issueCount;

    public BigDecimal getEffort() {
        return effort;
    }

    public void setEffort(BigDecimal effort) {
        this.effort = effort;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }
}
