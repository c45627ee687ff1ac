/*
 * Prices one WorkedHours record with a wage and an optional overtime rule. Regular and overtime
 * cost are computed on first request and cached in fields, so later changes to the hours or wage
 * are not reflected. Ordering follows the wrapped hours' start date, and perDay splits the record
 * into daily priced entries.
 */
package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;

public class WorkedHoursCost implements Comparable<WorkedHoursCost> {

	
	private Wage wage;
	private WorkedHours workedHours;
	private OTRule otRule;
	
	private BigDecimal cost;
	private BigDecimal otCost;

	public WorkedHoursCost(Wage wage, OTRule otRule, WorkedHours workedHours) {
		super();
		this.workedHours = workedHours;
		this.wage = wage;
		this.otRule = otRule;
	}
	
	public BigDecimal getCost() {
		if (this.cost != null){
			return this.cost;
		}
		
		// Regular cost is wage times regular hours, done by MathUtils.multiply with 15 as its
		// scale argument.
		this.cost = MathUtils.multiply(wage.getWage(), workedHours.getEffort(), 15);
		return this.cost;
	}

	public BigDecimal getOtCost() {
		if (this.otCost != null){
			return this.otCost;
		}
		
		// Overtime cost is wage × rule coefficient × overtime hours, e.g. 20 × 1.5 × 2 = 60; with
		// no rule it is zero.
		this.otCost = otRule != null ? wage.getWage().multiply(otRule.getCoefficient()).multiply(workedHours.getOtEffort()) : BigDecimal.ZERO;
		return this.otCost;
	}

	public BigDecimal getTotalCost() {
		return getCost().add(getOtCost());
	}
	
	public Wage getWage() {
		return wage;
	}
	
	public WorkedHours getWorkedHours() {
		return workedHours;
	}

	@Override
	public int compareTo(WorkedHoursCost otherWorkedHoursCost) {
		return this.workedHours.compareTo(otherWorkedHoursCost.getWorkedHours());
	}

	/**
	 * The otRule parameter, not the field, prices each day; days come from WorkedHours.perDay and
	 * share this entry's wage.
	 */
	public List<WorkedHoursCost> perDay(WorkingSchedule workingSchedule, OTRule otRule) {
		List<WorkedHours> workedHoursPerDay = workedHours.perDay(workingSchedule);

		List<WorkedHoursCost> workedHoursCostPerDay = Lists.newArrayList();
		for (WorkedHours dayWorkedHours : workedHoursPerDay) {
			workedHoursCostPerDay.add(new WorkedHoursCost(wage, otRule, dayWorkedHours));
		}
		
		return workedHoursCostPerDay;
	}

	public boolean hasCost() {
		// True when either regular or overtime cost is strictly positive.
		return (getCost() != null && getCost().compareTo(BigDecimal.ZERO) > 0) || (getOtCost() != null && getOtCost().compareTo(BigDecimal.ZERO) > 0);
	}	

	
}
