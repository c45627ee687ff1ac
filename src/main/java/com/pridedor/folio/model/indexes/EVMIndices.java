/*
 * Holds one date's snapshot of earned value indices, kept in a map sorted by index type, along
 * with the raw figures they came from. The static create methods build every index from planned,
 * actual and earned figures. The longer overload first calls the shorter one, then adds the
 * schedule indices based on earned schedule and actual time. An all-zero instance can be flagged
 * as empty.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;

import static java.math.BigDecimal.ZERO;

public class EVMIndices implements Serializable {

	private static final long serialVersionUID = -7493198871477037427L;

    private LocalDate date;
    private BigDecimal earnedSchedule;
    private BigDecimal actualTime;
    /**
     * TreeMap orders entries by IndexType's natural order; adding the same type again replaces the
     * earlier index.
     */
    private Map<IndexType, Index> indexMap;
    /**
     * Set only by getEmptyEVMIndices; false otherwise.
     */
    private boolean empty;

    private BigDecimal actualCost;
    private BigDecimal earnedValue;
    private BigDecimal plannedValue;
    private BigDecimal plannedDuration;

	public EVMIndices(LocalDate date) {
        this.date = date;
        indexMap = new TreeMap<>();
    }

    public void setEarnedSchedule(BigDecimal earnedSchedule) {
        this.earnedSchedule = earnedSchedule;
    }

    public void setActualTime(BigDecimal actualTime) {
        this.actualTime = actualTime;
    }

    public LocalDate getDate() {
        return date;
    }

    public BigDecimal getEarnedSchedule() {
        return earnedSchedule;
    }

    public BigDecimal getActualTime() {
        return actualTime;
    }

    public Map<IndexType, Index> getIndexMap() {
        return indexMap;
    }

    public void addIndex(IndexType type, Index index) {
        this.indexMap.put(type, index);
    }

    /**
     * Same lookup as getIndex; returns null for a type never added.
     */
    public Index getEVMIndex(IndexType type) {
        return indexMap.get(type);
    }

    public Index getIndex(IndexType type) {
        return indexMap.get(type);
    }

    /**
     * pd is stored as the planned duration and feeds TEAC, while wd goes only to TETC.
     */
    public static EVMIndices create(LocalDate date, CostOrRevenue costOrRevenue, BigDecimal pd, BigDecimal wd, BigDecimal bac, BigDecimal pv, BigDecimal ac, BigDecimal ev, BigDecimal tolerance, BigDecimal reserve) {
        EVMIndices indices = new EVMIndices(date);
        // SPI and CPI are built first because the EAC constructors read their values when they are
        // created.
        SPIIndex spi = new SPIIndex(costOrRevenue, ev, pv, tolerance);
        CPIIndex cpi = new CPIIndex(costOrRevenue, ac, ev, tolerance);

        // This CPI-based estimate is reused by VAC and ETC below, so their values, and the ETC
        // status, follow it.
        EVMEACIndex eacBasedOnCpi = new EVMEACIndex(costOrRevenue, bac, cpi, reserve);
        EVMEACIndex eacBasedOnCpiAndSPI = new EVMEACIndex(costOrRevenue, bac, ac, ev, cpi, spi, reserve);
        EVMEACIndex eacBasedOnBudget = new EVMEACIndex(costOrRevenue, bac, ac, ev, reserve);

        indices.setActualCost(ac);
        indices.setEarnedValue(ev);
        indices.setPlannedValue(pv);
        indices.setPlannedDuration(pd);

        // CVP and CV come from the same figures; only the ratio flag differs.
        indices.addIndex(IndexType.CVP, new CVIndex(costOrRevenue, ac, ev, tolerance));
        indices.addIndex(IndexType.BAC, new BACIndex(costOrRevenue,bac));
        indices.addIndex(IndexType.CV, new CVIndex(costOrRevenue, ac, ev, tolerance, false));
        indices.addIndex(IndexType.EAC_BASED_ON_CPI, eacBasedOnCpi);
        indices.addIndex(IndexType.EAC_BASED_ON_CPI_SPI , eacBasedOnCpiAndSPI);
        indices.addIndex(IndexType.EAC_BASED_ON_BUDGET , eacBasedOnBudget);
        indices.addIndex(IndexType.VACP, new VACIndex(costOrRevenue, bac, eacBasedOnCpi, tolerance));
        indices.addIndex(IndexType.VAC, new VACIndex(costOrRevenue, bac, eacBasedOnCpi, tolerance, false));
        // ETC here is the estimate minus actual cost, floored at zero, rather than the CPI-based
        // ETCIndex constructor.
        indices.addIndex(IndexType.ETC, new ETCIndex(IndexType.ETC, costOrRevenue, ac, eacBasedOnCpi));
        indices.addIndex(IndexType.CPI, cpi);

        indices.addIndex(IndexType.TCPI, new TCPIIndex(costOrRevenue, bac, ac, ev, tolerance));
        // Completion is earned value as a percentage of the budget at completion, capped at 100,
        // and zero when the budget is zero.
        indices.addIndex(IndexType.CI, new CompletionIndex(costOrRevenue, bac, ev));
        indices.addIndex(IndexType.SPI, spi);
        indices.addIndex(IndexType.SV, new SVIndex(costOrRevenue, ev, pv, tolerance, false));
        indices.addIndex(IndexType.SVP, new SVIndex(costOrRevenue, ev, pv, tolerance));
        // TEAC is kept in a local variable so that TETC can be built from it together with wd.
        TEACIndex teacIndex = new TEACIndex(costOrRevenue, bac, ev, spi, pd, tolerance);
        indices.addIndex(IndexType.TEAC, teacIndex);
        indices.addIndex(IndexType.TETC, new TETCIndex(costOrRevenue, teacIndex, wd));
        return indices;
    }

    public static EVMIndices create(LocalDate date, CostOrRevenue costOrRevenue, BigDecimal pd, BigDecimal wd, BigDecimal bac, BigDecimal pv, BigDecimal ac, BigDecimal ev,
                                    BigDecimal es, BigDecimal at, BigDecimal tolerance, BigDecimal reserve) {
        // Reuses every index from the shorter overload, then adds the time-based ones;
        // plannedDuration is set again with the same pd.
        EVMIndices indices = create(date, costOrRevenue, pd, wd, bac, pv, ac, ev, tolerance, reserve);

        // SPIT reuses SPIIndex with earned schedule and actual time in place of earned and planned
        // value.
        SPIIndex spit = new SPIIndex(costOrRevenue, es, at, tolerance);
        indices.setEarnedSchedule(es);
        indices.setActualTime(at);
        indices.setPlannedDuration(pd);

        indices.addIndex(IndexType.SPIT, spit);
        indices.addIndex(IndexType.SVTP, new SVIndex(costOrRevenue, es, at, tolerance));
        indices.addIndex(IndexType.SVT, new SVIndex(costOrRevenue, es, at, tolerance, false));
        indices.addIndex(IndexType.TEACT, new TEACIndex(costOrRevenue, pd, spit, tolerance));
        indices.addIndex(IndexType.TSPI, new TSPIIndex(costOrRevenue, pd, pd, es, at, tolerance));
        return indices;
    }

    public static EVMIndices getEmptyEVMIndices(LocalDate date){
        // With every figure zero, CPI and the CPI-based estimates come out null, while the
        // budget-based estimate and completion are zero.
        EVMIndices indices = create(date, CostOrRevenue.COSTS, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO);
        // Without this flag, the instance would look like any snapshot built from zero figures.
        indices.empty(true);
        return indices;
    }

    private void empty(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty(){
        return empty;
    }

    /**
     * True as soon as any stored type reports isEarnedScheduleType; an empty map gives false.
     */
    public boolean hasEarnedValueIndices(){
        if (!indexMap.isEmpty()) {
            for (IndexType indexType : indexMap.keySet()) {
                if (indexType.isEarnedScheduleType()){
                    return true;
                }
            }
        }
        return false;
    }

    public void setActualCost(BigDecimal actualCost) {
        this.actualCost = actualCost;
    }

    public BigDecimal getActualCost() {
        return actualCost;
    }

    public void setEarnedValue(BigDecimal earnedValue) {
        this.earnedValue = earnedValue;
    }

    public BigDecimal getEarnedValue() {
        return earnedValue;
    }

    public void setPlannedValue(BigDecimal plannedValue) {
        this.plannedValue = plannedValue;
    }

    public BigDecimal getPlannedValue() {
        return plannedValue;
    }

    public void setPlannedDuration(BigDecimal plannedDuration) {
        this.plannedDuration = plannedDuration;
    }

    public BigDecimal getPlannedDuration() {
        return plannedDuration;
    }
}
