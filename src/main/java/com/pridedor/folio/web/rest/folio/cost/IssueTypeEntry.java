/*
 * Plain serializable record of statistics for one issue type, filled field by field by
 * ScopeEntry.addIssueTypeEntry.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueTypeEntry extends RestTemplate {
    @XmlElement
    public String name;
    @XmlElement
    public String iconUrl;
    @XmlElement
    public int issueCount;
    @XmlElement
    public int assignedCount;
    @XmlElement
    public BigDecimal originalEstimate;
    @XmlElement
    public BigDecimal remainingEstimate;
    /**
     * Holds text already produced by the earned-value resolver's formatter, not a raw amount.
     */
    @XmlElement
    public String earnedValueUnits;
    @XmlElement
    public String navigatorUrl;
}
