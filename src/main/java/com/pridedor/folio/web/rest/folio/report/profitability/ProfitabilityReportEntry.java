/*
 * Profitability report payload holding request parameters and accumulated results. Each addPeriod
 * call appends a period and ORs its effort flags into the report's flags. It also adds the
 * period's revenue and actual cost to the running totals and recomputes profit, so totals are
 * right only if every period goes through addPeriod.
 */
package com.pridedor.folio.web.rest.folio.report.profitability;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProfitabilityReportEntry extends RestTemplate {

	// params
	@XmlElement
	public List<BaselineEntry> baselines = Lists.newArrayListWithCapacity(0);

	@XmlElement
	public boolean canSeeSensibleData;

	@XmlElement
	public String from;

	@XmlElement
	public String to;

	@XmlElement
	public boolean hasEffort;
	@XmlElement
	public boolean hasOtEffort;

	// result

	@XmlElement
	private List<ProfitabilityReportPeriodEntry> periods = Lists.newArrayList();

	@XmlElement
	private BigDecimal totalRevenue = BigDecimal.ZERO;

	@XmlElement
	private BigDecimal actualCost = BigDecimal.ZERO;

	@XmlElement
	public String folioName;

	@XmlElement
	private BigDecimal profit = BigDecimal.ZERO;

	@XmlElement
	private String currencyCode;

	public ProfitabilityReportEntry() {
		this("");
	}

	public ProfitabilityReportEntry(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * Example: a period with revenue 100 and cost 60, then one with revenue 50 and cost 70, gives
	 * total revenue 150, actual cost 130 and profit 20.
	 */
	public void addPeriod(ProfitabilityReportPeriodEntry period) {
		this.hasEffort = this.hasEffort || period.hasEffort();
		this.hasOtEffort = this.hasOtEffort  || period.hasOtEffort();
		periods.add(period);
		updateRevenue(period);
		updateActualCost(period);
	}

	public List<ProfitabilityReportPeriodEntry> getPeriods() {
		return periods;
	}

	public BigDecimal getActualCost() {
		return actualCost;
	}

	/**
	 * Profit is recomputed after each total changes, so it stays equal to revenue minus cost.
	 */
	private void updateRevenue(ProfitabilityReportPeriodEntry period) {
		this.totalRevenue = this.totalRevenue.add(period.getTotalRevenue());
		updateProfit();
	}

	private void updateProfit() {
		this.profit = totalRevenue.subtract(actualCost);
	}

	private void updateActualCost(ProfitabilityReportPeriodEntry period) {
		this.actualCost = this.actualCost.add(period.getActualCost());
		updateProfit();
	}
}
