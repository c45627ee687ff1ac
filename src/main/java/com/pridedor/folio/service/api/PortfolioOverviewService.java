/*
 * Builds the overview of one portfolio for a user and a start-of-week date, each result wrapped in
 * a service outcome. The whole entry is built in one call, and the cost, revenue, staff and
 * timeline summaries can also be fetched one at a time. The nested options class chooses which
 * sections of the whole entry are built. It adds a roadmap flag to the folio overview options and
 * derives whether sub-folios are needed.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.LocalDate;

public interface PortfolioOverviewService {

    /**
     * Message key for a portfolio that cannot be found; PortfolioService declares the same string.
     */
    String PORTFOLIO_NOT_FOUND = "kt.folio.portfolio.error.none";

    ServiceOutcome<PortfolioOverviewEntry> getPortfolioOverviewEntry(FolioUser user, Long portfolioId, LocalDate startOfWeek, PortfolioOverviewOptions options);

    ServiceOutcome<PortfolioOverviewEntry.FinancialSummaryEntry> getCostSummaryFor(FolioUser user, Long portfolioId, LocalDate startOfWeek);

    ServiceOutcome<PortfolioOverviewEntry.FinancialSummaryEntry> getRevenueSummaryFor(FolioUser user, Long portfolioId, LocalDate startOfWeek);

    ServiceOutcome<PortfolioOverviewEntry.StaffSummaryEntry> getStaffSummaryFor(FolioUser user, Long portfolioId, LocalDate startOfWeek);

    ServiceOutcome<TimelineSummaryEntry> getTimelineSummaryFor(FolioUser user, Long portfolioId, LocalDate startOfWeek);

    class PortfolioOverviewOptions extends FolioOverviewService.OverviewOptions {
        private final boolean roadmap;

        /**
         * Private, so instances come only from the two static factories below; the other seven
         * flags are passed on to the parent options.
         */
        private PortfolioOverviewOptions(Boolean trafficLights, Boolean progress, Boolean roadmap, Boolean financials, Boolean financialsTrend, Boolean staff, Boolean additionalInfo, Boolean notes) {
            super(trafficLights, progress, financials, financialsTrend, staff, additionalInfo, notes);

            // A null roadmap flag becomes false, so the field is never null and the roadmap is
            // left out unless asked for.
            this.roadmap = BooleanUtils.toBooleanDefaultIfNull(roadmap, false);
        }

        public static PortfolioOverviewOptions portfolioOverviewOptions(Boolean trafficLights, Boolean progress, Boolean roadmap, Boolean financials, Boolean financialsTrend, Boolean staff, Boolean additionalInfo, Boolean notes) {
            // When all eight flags are null, no section was requested, so every section is
            // switched on. If even one flag is set, for example only staff true, the remaining
            // nulls are passed on and roadmap becomes false.
            if (trafficLights == null && progress == null && roadmap == null && financials == null && financialsTrend == null && staff == null && additionalInfo == null && notes == null) {
                return defaultOverviewOptions();
            } else {
                return new PortfolioOverviewOptions(trafficLights, progress, roadmap, financials, financialsTrend, staff, additionalInfo, notes);
            }
        }

        public static PortfolioOverviewOptions defaultOverviewOptions() {
            // Switches on every section, roadmap included.
            return new PortfolioOverviewOptions(true, true, true, true, true, true, true, true);
        }

        public boolean includeRoadmap() {
            return roadmap;
        }

        public boolean includeSubFolios() {
            // Sub-folios are needed by the roadmap or the progress section; with roadmap false and
            // progress true the result is still true.
            return includeRoadmap() || includeProgress();
        }
    }
}
