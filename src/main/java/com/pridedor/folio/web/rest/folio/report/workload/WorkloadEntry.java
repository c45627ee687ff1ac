/*
 * Holds the hours and issue keys of one workload report node and is the base of the period, team,
 * role and member nodes. Callers set the user first, then effort through setMaxEffort, then
 * setWorkload, which derives availability and the overload flag. Parent nodes fold children in
 * with aggregate, which sums hours and unions the sorted key sets, and buildUrl then turns each
 * key set into a query link.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class WorkloadEntry extends RestTemplate {
    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public UserEntry user;
    @XmlElement
    protected BigDecimal workload = BigDecimal.ZERO;
    @XmlElement
    protected BigDecimal maxEffort = BigDecimal.ZERO;
    @XmlElement
    protected BigDecimal availability = BigDecimal.ZERO;
    @XmlElement
    public Set<String> issueKeys = Sets.newTreeSet();
    @XmlElement
    public Set<String> overdueIssueKeys = Sets.newTreeSet();
    @XmlElement
    public Set<String> atRiskIssueKeys = Sets.newTreeSet();
    @XmlElement
    public String urlIssue;
    @XmlElement
    public String urlAtRiskIssueKeys;
    @XmlElement
    public boolean isOverload;
    @XmlElement
    public String urlOverdueIssue;
    /**
     * Total capacity of the user, read in hours by setWorkload; setUser replaces it, so a
     * two-argument setMaxEffort call must come after setUser to keep its capacity.
     */
    @XmlTransient
    public ResourceCapacity totalMaxEffort;
    @XmlElement
    public BigDecimal regularHours;

    public BigDecimal getWorkload() {
        return workload;
    }

    public BigDecimal getMaxEffort() {
        return maxEffort;
    }

    public BigDecimal getAvailability() {
        return availability;
    }

    public String getUserKey() {
        return user.userKey;
    }

    /**
     * Availability is MathUtils.min of maxEffort and the total capacity in hours minus
     * totalMemberWorkload, not this node's own workload; e.g. capacity 60 and total workload 70
     * give a remainder of -10, and a negative availability sets isOverload.
     */
    public void setWorkload(BigDecimal workload, BigDecimal totalMemberWorkload) {
        this.workload = (workload != null) ? workload : BigDecimal.ZERO;
        setAvailability(MathUtils.min(this.maxEffort, getTotalCapacityInHours().subtract(totalMemberWorkload)));
        this.isOverload = availability.compareTo(BigDecimal.ZERO) < 0;
    }

    public void setAvailability(BigDecimal availability) {
        this.availability = availability;
    }

    /**
     * A missing capacity counts as zero hours, so any positive total workload leaves a negative
     * remainder.
     */
    private BigDecimal getTotalCapacityInHours() {
        return (this.totalMaxEffort != null) ? totalMaxEffort.inHours() : BigDecimal.ZERO;
    }

    public void setMaxEffort(BigDecimal memberCapacity, ResourceCapacity totalCapacity) {
        setMaxEffort(memberCapacity);
        this.totalMaxEffort = totalCapacity;
    }

    public void setMaxEffort(BigDecimal memberCapacity) {
        this.maxEffort = (memberCapacity != null) ? memberCapacity : BigDecimal.ZERO;
    }

    // Replaces the "?" placeholder in the URL with the quoted, comma-separated keys
    private String setUrl(String url, Set<String> keys) {
        // An empty key set yields a null link rather than a query with no keys.
        if (keys.isEmpty()) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            // The first key gets only an opening quote and later ones a closing-comma-opening run,
            // so keys A-1 and B-2 become "A-1","B-2" in place of the "?" token with its quotes.
            String separator = "\"";
            for (String key : keys) {
                sb.append(separator);
                separator = "\",\"";
                sb.append(key);
            }
            sb.append("\"");
            return url.replace("\"?\"", sb.toString());
        }
    }

    /**
     * Adds the child's hours onto this node and unions its keys; isOverload and totalMaxEffort
     * stay as they are, and calling again with the same child adds its hours twice.
     */
    protected void aggregate(WorkloadEntry subworkloadEntry) {
        setIssueKeys(subworkloadEntry);
        setMaxEffort(this.maxEffort.add(subworkloadEntry.maxEffort));
        this.workload = this.workload.add(subworkloadEntry.workload);
        setAvailability(this.availability.add(subworkloadEntry.availability));
    }

    /**
     * The key sets are TreeSets, so a key shared by several children appears once.
     */
    protected void setIssueKeys(WorkloadEntry subworkloadEntry) {
        this.issueKeys.addAll(subworkloadEntry.issueKeys);
        this.atRiskIssueKeys.addAll(subworkloadEntry.atRiskIssueKeys);
        this.overdueIssueKeys.addAll(subworkloadEntry.overdueIssueKeys);
    }

    /**
     * Call after all keys are merged; links built earlier miss keys added later.
     */
    protected void buildUrl(String urlJql) {
        this.urlIssue = setUrl(urlJql, issueKeys);
        this.urlAtRiskIssueKeys = setUrl(urlJql, atRiskIssueKeys);
        this.urlOverdueIssue = setUrl(urlJql, overdueIssueKeys);
    }

    /**
     * Also resets totalMaxEffort to a new ResourceCapacity for the user's key, discarding any
     * capacity set before; a null user throws NullPointerException.
     */
    public void setUser(UserEntry user) {
        this.user = user;
        this.totalMaxEffort = new ResourceCapacity(this.user.userKey);
    }
}
