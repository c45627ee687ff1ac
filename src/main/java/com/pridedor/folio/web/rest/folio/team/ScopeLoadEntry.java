/*
 * Payload summarizing the issues in a scope: a count, links for all, assigned and unassigned
 * issues, and hour totals. Each hour field stays null until its setter runs, and the setter stores
 * zero in place of null.
 */
package com.pridedor.folio.web.rest.folio.team;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ScopeLoadEntry {
    @XmlElement
    public int issueCount = 0;

    @XmlElement
    public String navigatorUrl;

    @XmlElement
    public String assignedUrl;

    @XmlElement
    public String unassignedUrl;

    @XmlElement
    private BigDecimal totalOriginalEstimate;

    @XmlElement
    private BigDecimal assignedHours;

    @XmlElement
    private BigDecimal unassignedHours;

    public BigDecimal getAssignedHours() {
        return assignedHours;
    }

    /**
     * Null is stored as zero, so a value that has been set always reads back as a number.
     */
    public void setAssignedHours(BigDecimal assignedHours) {
        this.assignedHours = assignedHours == null ? BigDecimal.ZERO : assignedHours;
    }

    public BigDecimal getUnassignedHours() {
        return unassignedHours;
    }

    public void setUnassignedHours(BigDecimal unassignedHours) {
        this.unassignedHours = unassignedHours == null ? BigDecimal.ZERO : unassignedHours;
    }

    public BigDecimal getTotalOriginalEstimate() {
        return totalOriginalEstimate;
    }

    public void setTotalOriginalEstimate(BigDecimal totalOriginalEstimate) {
        this.totalOriginalEstimate = totalOriginalEstimate == null ? BigDecimal.ZERO : totalOriginalEstimate;
    }
}
