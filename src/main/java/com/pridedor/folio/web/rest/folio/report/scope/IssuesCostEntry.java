/*
 * Report totals across all issues of a folio for the scope cost report, plus display fields such
 * as the folio name, date range, baselines and collection type. addIssueCostEntry skips issues
 * with no actual or planned cost, stores the rest ordered by issue key, and adds each issue's
 * figures to the matching report-wide totals. The total delta is recomputed from the running
 * totals after each add, using the same sign rule as IssueCostEntry, so isRevenue should be set
 * before issues are added.
 */
package com.pridedor.folio.web.rest.folio.report.scope;

import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssuesCostEntry extends RestTemplate
{
    @XmlElement
    public List<BaselineEntry> baselines;

    @XmlElement
    public boolean hideSensibleData;

    @XmlElement
    public String folioName;

    @XmlElement
    public String displayFrom;

    @XmlElement
    public String displayTo;

    @XmlElement
    public ExpenditureCollectionType type;

    @XmlElement
    private BigDecimal totalEffort = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalEffortCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalIndirectEffort = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalIndirectEffortCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalIndirectExpenseCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalDirectExpenseCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalPlannedCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal totalPlannedEffort = BigDecimal.ZERO;

    /**
     * Has no default, so it stays null until the first non-empty issue is added.
     */
    @XmlElement
    private BigDecimal totalDelta;

    /**
     * Sorted by IssueCostEntry.compareTo, which means by issue key.
     */
    @XmlElement
    public TreeSet<IssueCostEntry> issueCostDataRowList = new TreeSet<IssueCostEntry>();

    @XmlElement
    public boolean isRevenue;

    public void addIssueCostEntry(IssueCostEntry issue)
    {
        // Skipping empty issues keeps zero-cost rows out of both the list and the totals.
        if (!issue.isEmpty())
        {
            issueCostDataRowList.add(issue);

            // Each total adds the matching getter of the issue, so report totals equal the sums of
            // the row values.
            totalCost = totalCost.add(issue.getTotalCost());
            totalEffort = totalEffort.add(issue.getEffort());
            totalEffortCost = totalEffortCost.add(issue.getEffortCost());
            totalIndirectEffort = totalIndirectEffort.add(issue.getIndirectEffort());
            totalIndirectEffortCost = totalIndirectEffortCost.add(issue.getIndirectEffortCost());
            totalDirectExpenseCost = totalDirectExpenseCost.add(issue.getDirectExpenseCost());
            totalIndirectExpenseCost = totalIndirectExpenseCost.add(issue.getIndirectExpenseCost());
            totalPlannedCost = totalPlannedCost.add(issue.getPlannedCost());
            totalPlannedEffort = totalPlannedEffort.add(issue.getPlannedEffort());

            // Derived from the totals rather than summed from issue deltas. For a cost report, a
            // planned total of 300 and an actual total of 250 give 50.
            totalDelta = isRevenue ? totalCost.subtract(totalPlannedCost) : totalPlannedCost.subtract(totalCost);
        }
    }

    public BigDecimal getTotalEffort()
    {
        return totalEffort;
    }

    public BigDecimal getTotalEffortCost()
    {
        return totalEffortCost;
    }


    public BigDecimal getTotalIndirectExpenseCost()
    {
        return totalIndirectExpenseCost;
    }

    public BigDecimal getTotalCost()
    {
        return totalCost;
    }

    public BigDecimal getTotalPlannedCost()
    {
        return totalPlannedCost;
    }

    public BigDecimal getTotalDelta()
    {
        return totalDelta;
    }

    /**
     * Returns the live set, so changes through this collection affect the report rows.
     */
    public Collection<IssueCostEntry> getIssuesCosts()
    {
        return issueCostDataRowList;
    }

    public BigDecimal getTotalIndirectEffort()
    {
        return totalIndirectEffort;
    }

    public BigDecimal getTotalIndirectEffortCost()
    {
        return totalIndirectEffortCost;
    }

}
