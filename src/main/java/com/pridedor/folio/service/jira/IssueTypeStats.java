/*
 * Accumulates statistics for one issue type id: an issue count, an assigned count, and running
 * totals of original estimate, remaining estimate and earned value. Totals are stored in raw
 * units, and the two estimates are divided by SECONDS_PER_HOUR only when read, while earned value
 * is returned as summed. The Jira IssueType is resolved separately through setIssueType.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class IssueTypeStats
{
    private String issueTypeId;
    private IssueType issueType;
    /**
     * Starts at 1 because the object is created for an issue already counted, and increment adds
     * each further issue; creating it and then calling increment twice gives 3.
     */
    private int issueCount = 1;
    private int estimatedCount = 0;
    private int assigned = 0;
    private BigDecimal originalEstimate = BigDecimal.ZERO;
    private BigDecimal remainingEstimate = BigDecimal.ZERO;
    private BigDecimal earnedValueUnit = BigDecimal.ZERO;

    public IssueTypeStats(String id)
    {
        this.issueTypeId = id;
    }

    public BigDecimal getOriginalEstimate()
    {
        // Converted on every read, so the stored total is never rounded.
        return MathUtils.divide(originalEstimate, EffortService.SECONDS_PER_HOUR, 2);
    }

    public BigDecimal getRemainingEstimate()
    {
        return MathUtils.divide(remainingEstimate, EffortService.SECONDS_PER_HOUR, 2);
    }

    public BigDecimal getEarnedValueUnit()
    {
        return earnedValueUnit;
    }

    public IssueType getIssueType()
    {
        // Null until setIssueType has been called.
        return issueType;
    }

    public int getIssueCount()
    {
        return issueCount;
    }

    public int getAssignedCount()
    {
        return assigned;
    }

    public void increment()
    {
        this.issueCount++;
    }

    public void assigned()
    {
        this.assigned++;
    }

    public void addEstimate(BigDecimal originalEstimate)
    {
        this.originalEstimate = this.originalEstimate.add(originalEstimate);
    }

    public void addRemaining(BigDecimal remainingEstimate)
    {
        this.remainingEstimate = this.remainingEstimate.add(remainingEstimate);
    }

    public void addEarnedValueUnit(BigDecimal earnedValueUnit)
    {
        this.earnedValueUnit = this.earnedValueUnit.add(earnedValueUnit);
    }

    public void setIssueType(IssueTypeManager manager)
    {
        // Looks up the type by the id given at construction; calling it again replaces the field
        // with a fresh lookup.
        issueType = manager.getIssueType(this.issueTypeId);
    }
}
