/*
 * Collects scope estimate stats per folio and sums them into portfolio-wide remaining, unassigned
 * and assigned estimates.
 */
package com.pridedor.folio.service.portfolio;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Map;

/***
 * Holds sum data from scope collectors.
 */
public class PortfolioScopeIssueStats {
    /**
     * Keyed by folio, so adding stats for a folio that is already present replaces the earlier
     * stats rather than adding to them.
     */
    private Map<Folio, ScopeIssueStats> scopeIssueStatsPerFolio = Maps.newHashMap();

    public void addScopeEstimates(Folio folio, ScopeIssueStats estimates) {
        scopeIssueStatsPerFolio.put(folio, estimates);
    }

    public BigDecimal getTotalRemainingEstimates() {
        // Starts at zero, so a portfolio with no folios added yields zero.
        BigDecimal totalRemainingEstimates = BigDecimal.ZERO;
        for (ScopeIssueStats folioScopeIssueStats : scopeIssueStatsPerFolio.values()) {
            totalRemainingEstimates = MathUtils.add(totalRemainingEstimates, folioScopeIssueStats.getEstimates());
        }
        return totalRemainingEstimates;
    }

    public BigDecimal getTotalUnassignedRemainingEstimates() {
        BigDecimal totalUnassignedRemainingEstimates = BigDecimal.ZERO;
        for (ScopeIssueStats folioScopeIssueStats : scopeIssueStatsPerFolio.values()) {
            totalUnassignedRemainingEstimates = MathUtils.add(totalUnassignedRemainingEstimates, folioScopeIssueStats.getUnassignedEstimates());
        }
        return totalUnassignedRemainingEstimates;
    }

    public BigDecimal getTotalAssignedRemainingEstimates() {
        // Computed from two full passes. For example, folios with estimates 10 and 6 and
        // unassigned estimates 4 and 1 give 16 minus 5, so 11.
        return MathUtils.subtract(getTotalRemainingEstimates(), getTotalUnassignedRemainingEstimates());
    }
}
