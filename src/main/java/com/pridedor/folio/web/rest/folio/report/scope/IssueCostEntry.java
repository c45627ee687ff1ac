/*
 * Builds the actual and planned cost totals of one issue for the scope cost report. Each add
 * method keeps the detail entry in its list only when the caller may see sensitive data, but
 * always adds its amounts to the running totals and then recomputes delta. Actual costs are split
 * into direct and indirect expense, and into worklog-synchronized and unsynchronized effort.
 * Planned costs go into plannedCost and plannedEffort without a split. Entries are ordered by
 * issue key, and isRevenue should be set before any add, because delta reads it only when an add
 * runs.
 */
package com.pridedor.folio.web.rest.folio.report.scope;

import com.atlassian.jira.issue.comparator.IssueKeyComparator;
import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.report.IssueTypeEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@SuppressWarnings("UnusedDeclaration")
@XmlRootElement
public class IssueCostEntry implements Comparable<IssueCostEntry>
{
    @XmlElement
    public IssueTypeEntry type;

    @XmlElement
    public String key;

    @XmlElement
    public String summary;

    /**
     * Holds only position entries synchronized with worklogs. Unsynchronized ones go to
     * indirectEffort and indirectEffortCost.
     */
    @XmlElement
    private BigDecimal effort = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal effortCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal indirectEffort = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal indirectEffortCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal indirectExpenseCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal directExpenseCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal plannedCost = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal plannedEffort = BigDecimal.ZERO;

    /**
     * Sum of every actual position and expense cost, direct or indirect. Planned amounts are kept
     * apart in plannedCost.
     */
    @XmlElement
    private BigDecimal totalCost = BigDecimal.ZERO;

    /**
     * Planned minus actual for cost issues, actual minus planned for revenue. For example, planned
     * 100 and actual 80 give 20 for a cost issue and -20 for a revenue issue.
     */
    @XmlElement
    private BigDecimal delta = BigDecimal.ZERO;

    /**
     * Marked transient so the comparator is not written out with the report data.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @XmlTransient
    private IssueKeyComparator keyComparator = new IssueKeyComparator();

    @XmlElement
    public List<PositionIssueCostEntry> actualPositionsCosts = Lists.newArrayList();

    @XmlElement
    public List<PositionIssueCostEntry> plannedPositionsCosts = Lists.newArrayList();

    @XmlElement
    public List<ExpenseIssueCostEntry> actualExpensesCosts = Lists.newArrayList();

    @XmlElement
    public List<ExpenseIssueCostEntry> plannedExpensesCosts = Lists.newArrayList();

    @XmlElement
    public boolean isRevenue;

    /**
     * The totals include the cost even when the detail list is not filled, so the sums can exceed
     * what the visible list adds up to.
     */
    public void addActualExpenseCost(ExpenseIssueCostEntry expenseIssueCostEntry, boolean canSeeSensibleData)
    {
        if (canSeeSensibleData)
        {
            actualExpensesCosts.add(expenseIssueCostEntry);
        }

        if (expenseIssueCostEntry.direct)
        {
            directExpenseCost = directExpenseCost.add(expenseIssueCostEntry.cost);
        } else
        {
            indirectExpenseCost = indirectExpenseCost.add(expenseIssueCostEntry.cost);
        }

        totalCost = totalCost.add(expenseIssueCostEntry.cost);

        updateDelta();
    }

    public void addPlannedExpenseCost(ExpenseIssueCostEntry expenseIssueCostEntry, boolean canSeeSensibleData)
    {
        if (canSeeSensibleData)
        {
            plannedExpensesCosts.add(expenseIssueCostEntry);
        }

        plannedCost = plannedCost.add(expenseIssueCostEntry.cost);

        updateDelta();
    }

    public void addActualPositionCost(PositionIssueCostEntry positionCostEntry, boolean canSeeSensibleData)
    {
        if (canSeeSensibleData)
        {
            actualPositionsCosts.add(positionCostEntry);
        }

        // Only position entries take this branch, because plain expense entries carry no effort.
        if (positionCostEntry.synchronizedWithWorklogs)
        {
            effort = effort.add(positionCostEntry.effort);
            effortCost = effortCost.add(positionCostEntry.cost);
        } else
        {
            indirectEffort = indirectEffort.add(positionCostEntry.effort);
            indirectEffortCost = indirectEffortCost.add(positionCostEntry.cost);
        }
        totalCost = totalCost.add(positionCostEntry.cost);

        updateDelta();
    }

    public void addPlannedPositionCost(PositionIssueCostEntry positionCostEntry, boolean canSeeSensibleData)
    {
        if (canSeeSensibleData)
        {
            plannedPositionsCosts.add(positionCostEntry);
        }

        // Planned position costs count toward plannedCost, the same total that planned expenses
        // feed.
        plannedEffort = plannedEffort.add(positionCostEntry.effort);
        plannedCost = plannedCost.add(positionCostEntry.cost);
        updateDelta();
    }

    public BigDecimal getEffort()
    {
        return effort;
    }

    public BigDecimal getEffortCost()
    {
        return effortCost;
    }

    public BigDecimal getIndirectEffort()
    {
        return indirectEffort;
    }

    public BigDecimal getIndirectEffortCost()
    {
        return indirectEffortCost;
    }

    public BigDecimal getDirectExpenseCost()
    {
        return directExpenseCost;
    }

    public BigDecimal getIndirectExpenseCost()
    {
        return indirectExpenseCost;
    }

    public BigDecimal getTotalCost()
    {
        return totalCost;
    }

    public BigDecimal getPlannedCost()
    {
        return plannedCost;
    }

    public BigDecimal getPlannedEffort()
    {
        return plannedEffort;
    }

    public BigDecimal getDelta()
    {
        return delta;
    }

    private void updateDelta()
    {
        // Recomputed from the running totals after each add, so it always matches the latest
        // totalCost and plannedCost.
        delta = isRevenue ? totalCost.subtract(plannedCost) : plannedCost.subtract(totalCost);
    }

    @Override
    public int compareTo(IssueCostEntry issueCostEntry)
    {
        // Compares by key only, so two entries with the same key count as equal. A TreeSet of
        // these entries keeps just one of them.
        return keyComparator.compare(this.key, issueCostEntry.key);
    }

    public boolean isEmpty()
    {
        // Uses compareTo rather than equals because BigDecimal equals depends on scale, so 0.00
        // would not equal ZERO. Effort is not checked, so an issue with effort but zero costs
        // still counts as empty.
        return totalCost.compareTo(BigDecimal.ZERO) == 0 && plannedCost.compareTo(BigDecimal.ZERO) == 0;
    }
}
