/*
 * Lists the data modes, each with a short key string, and picks the planned or actual mode for a
 * cost-or-revenue side: COSTS gives the cost mode, and every other value, null included, gives the
 * revenue mode.
 */
package com.pridedor.folio.model.application;

import com.pridedor.folio.model.CostOrRevenue;

public enum Mode {

	PLANNED_COST ("budget"),
	PLANNED_REVENUE ("planned"),
	ACTUAL_COST ("actual"),
	ACTUAL_REVENUE ("revenue"),
	FORECAST_COST ("forecast"),
	FORECAST_REVENUE ("prediction"),
	TEAM ("team");

	private String modeKey;

	Mode(String modeKey) {
		this.modeKey = modeKey;
	}

	public String getModeKey() {
		return modeKey;
	}



	/**
	 * Gives the same Mode as plannedModeFor; call getModeKey on the result for its string.
	 */
	public static Mode plannedModeKeyFor(CostOrRevenue costOrRevenue) {
		return Mode.plannedModeFor(costOrRevenue);
	}

	public static Mode actualModeKeyFor(CostOrRevenue costOrRevenue) {
		return Mode.actualModeFor(costOrRevenue);
	}


	public static Mode plannedModeFor(CostOrRevenue costOrRevenue) {
		return (costOrRevenue == CostOrRevenue.COSTS) ? PLANNED_COST : PLANNED_REVENUE;
	}

	public static Mode actualModeFor(CostOrRevenue costOrRevenue) {
		return (costOrRevenue == CostOrRevenue.COSTS) ? ACTUAL_COST : ACTUAL_REVENUE;
	}

}
