/*
 * Gathers position cost entries into one serializable summary with running totals of cost, regular
 * effort, overtime effort and their sum. Only addWorkedHoursCosts updates the totals, so entries
 * appended straight to the list from getCosts are not counted.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PositionCostsEntry extends RestTemplate {

    @XmlElement
    private List<PositionCostEntry> costs = Lists.newArrayList();

    @XmlElement
    private BigDecimal totalCost;

    @XmlElement
    private BigDecimal totalEffort;

    @XmlElement
    private BigDecimal effort;

    @XmlElement
    private BigDecimal otEffort;

    /**
     * Every total starts at zero so the first add has a base value.
     */
    public PositionCostsEntry() {
        updateEffort(BigDecimal.ZERO);
        updateOtEffort(BigDecimal.ZERO);
        updateTotalEffort(BigDecimal.ZERO);
        updateTotalCost(BigDecimal.ZERO);
    }

    /**
     * The entry's total cost, effort and overtime effort must all be non-null, since
     * BigDecimal.add throws on null.
     */
    public void addWorkedHoursCosts(PositionCostEntry positionCostEntry) {
        costs.add(positionCostEntry);
        updateTotalCost(totalCost.add(positionCostEntry.getTotalCost()));
        updateEffort(effort.add(positionCostEntry.getEffort()));
        updateOtEffort(otEffort.add(positionCostEntry.getOtEffort()));
        // Built from the freshly updated effort and otEffort, so it must run after them; for
        // example, effort 8 and overtime 2 give a total effort of 10.
        updateTotalEffort(effort.add(otEffort));
    }

    private void updateTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    private void updateEffort(BigDecimal effort) {
        this.effort = effort;
    }

    private void updateOtEffort(BigDecimal otEffort) {
        this.otEffort = otEffort;
    }

    private void updateTotalEffort(BigDecimal totalEffort) {
        this.totalEffort = totalEffort;
    }

    public List<PositionCostEntry> getCosts() {
        return costs;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalEffort(){
        return totalEffort;
    }
}
