/*
 * Extends the worked-hours entry with a wage and three serialized cost figures. The caller sets
 * cost, otCost and totalCost separately and none is derived here, so nothing ties totalCost to the
 * other two.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PositionCostEntry extends WorkedHoursEntry {

    /**
     * Public and without a setter, so callers assign it directly.
     */
    @XmlElement
    public WageEntry wage;

    @XmlElement
    private BigDecimal cost;

    @XmlElement
    private BigDecimal otCost;

    @XmlElement
    private BigDecimal totalCost;

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setOtCost(BigDecimal otCost) {
        this.otCost = otCost;
    }

    public BigDecimal getOtCost() {
        return otCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public WageEntry getWage() {
        return wage;
    }
}
