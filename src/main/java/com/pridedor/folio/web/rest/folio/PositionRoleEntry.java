/*
 * Groups positions under one role and keeps aggregate totals. Each addPositions call appends the
 * batch, re-sorts all positions by name with collation and recomputes cost, effort, overtime and
 * average wage over the whole list, so the totals match the positions when built this way. The
 * public setters can overwrite the totals on their own. Roles order by name with the same
 * collation.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * positionsCount - number of positions
 * totalCost - sum of the actual costs of all positions
 * totalEffort - sum of effort for all positions
 * averageWage - average wage (totalCost / totalEffort)
 */
@XmlRootElement
public class PositionRoleEntry implements Comparable<PositionRoleEntry> {

    @XmlElement
    public Integer id;
    @XmlElement
    public String name;
    @XmlElement
    public int positionsCount;
    @XmlElement
    public RecurrenceEntry recurrence;

    @XmlElement
    private List<PositionEntry> positions = Lists.newArrayList();
    @XmlElement
    private BigDecimal totalCost = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal totalEffort = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal otEffort = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal averageWage;

    public void addPositions(List<PositionEntry> positionEntries) {
        // An empty batch returns early, so a role that never receives positions keeps zero totals
        // and a null averageWage.
        if (positionEntries.isEmpty()) {
            return;
        }

        positions.addAll(positionEntries);
        // The public counter is refreshed only here; getNumberOfPositions reads the list size
        // directly instead.
        positionsCount = positions.size();
        sortPositions();
        computeTotals();
    }

    private void sortPositions() {
        Collections.sort(positions, new Comparator<PositionEntry>() {
            @Override
            public int compare(PositionEntry positionEntry, PositionEntry positionEntry2) {
                return CollectionUtils.compareWithCollation(positionEntry.name, positionEntry2.name);
            }
        });
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalEffort() {
        return totalEffort;
    }

    public BigDecimal getAverageWage() {
        return averageWage;
    }

    public List<PositionEntry> getPositions() {
        return positions;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public void setEfforts(BigDecimal totalEffort, BigDecimal otEffort) {
        this.totalEffort = totalEffort;
        this.otEffort = otEffort;
    }

    public void setAverageWage(BigDecimal averageWage) {
        this.averageWage = averageWage;
    }

    private void computeTotals() {
        BigDecimal cost = BigDecimal.ZERO;
        BigDecimal effort = BigDecimal.ZERO;
        BigDecimal otEffort = BigDecimal.ZERO;
        for (PositionEntry positionEntry : positions) {
            // Each position's actual cost and effort must be non-null, while overtime is optional
            // and skipped when null.
            cost = cost.add(positionEntry.getActualCost());
            effort = effort.add(positionEntry.getEffort());

            if (positionEntry.getOtEffort() != null) {
                otEffort = otEffort.add(positionEntry.getOtEffort());
            }
        }
        // Example: cost 1000 over effort 40 gives 25, with 10 passed to MathUtils.divide; zero
        // effort gives 0 so no division by zero occurs.
        BigDecimal wage = effort.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : MathUtils.divide(cost, effort, 10);
        setTotalCost(cost);
        setEfforts(effort, otEffort);
        setAverageWage(wage);
    }

    public Integer getNumberOfPositions() {
        return positions.size();
    }

    @Override
    public int compareTo(PositionRoleEntry positionRoleEntry) {
        // Compares names only, so two roles with the same name compare equal.
        return CollectionUtils.compareWithCollation(name, positionRoleEntry.name);
    }
}
