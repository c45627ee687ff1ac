/*
 * Declares the read operations that build a folio's overview and its staff, cost, revenue and
 * timeline summaries, each wrapped in a ServiceOutcome. OverviewOptions carries the section flags
 * passed to getFolioOverview. Callers build it through overviewOptions, which maps a request with
 * no flags at all to the all-on defaults. The derived include methods widen the raw flags, so
 * traffic lights alone still bring in the schedule, costs, revenues and profits. The flags are
 * final, so an instance does not change once built.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.overview.CostSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.RevenueSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Provides an overview of the top level data for a folio. This data should provide a complete summary for any
 * display elsewhere, e.g. the summary table or portfolio dashboard.
 */
public interface FolioOverviewService {

  ServiceOutcome<FolioOverviewEntry> getFolioOverview(FolioUser user, Folio folio, OverviewOptions options);

  ServiceOutcome<StaffSummaryEntry> getTeamSummaryFor(FolioUser user, Folio folio);
  ServiceOutcome<CostSummaryEntry> getCostSummaryFor(FolioUser user, Folio folio);
  ServiceOutcome<RevenueSummaryEntry> getRevenueSummaryFor(FolioUser user, Folio folio);
  ServiceOutcome<TimelineSummaryEntry> getTimelineSummary(FolioUser user, Folio folio);

  /**
   * Flags to indicate the parts of detail that should be included in the snapshot.
   * Supplying all false would not make sense, as it would display nothing.
   */
  class OverviewOptions {
    /**
     * Raw flags as requested. Callers should read the include methods, which combine them, rather
     * than rely on a single flag.
     */
    private final boolean trafficLights;
    private final boolean progress;
    private final boolean financials;
    private final boolean financialsTrend;
    private final boolean staff;
    private final boolean additionalInfo;
    private final boolean notes;

    /**
     * Each null argument becomes false, so a partial request yields only the sections explicitly
     * set to true. Being protected, the constructor is reached from outside this package only
     * through the two factories or a subclass.
     */
    protected OverviewOptions(Boolean includeTrafficLights, Boolean includeProgress, Boolean includeFinancials, Boolean includeFinancialTrend, Boolean includeStaff, Boolean includeAdditionalInfo, Boolean includeNotes) {
      trafficLights = BooleanUtils.toBooleanDefaultIfNull(includeTrafficLights, false);
      progress = BooleanUtils.toBooleanDefaultIfNull(includeProgress, false);
      financials = BooleanUtils.toBooleanDefaultIfNull(includeFinancials, false);
      financialsTrend = BooleanUtils.toBooleanDefaultIfNull(includeFinancialTrend, false);
      staff = BooleanUtils.toBooleanDefaultIfNull(includeStaff, false);
      additionalInfo = BooleanUtils.toBooleanDefaultIfNull(includeAdditionalInfo, false);
      notes = BooleanUtils.toBooleanDefaultIfNull(includeNotes, false);
    }

    public static OverviewOptions overviewOptions(Boolean includeTrafficLights, Boolean includeProgress, Boolean includeFinancials, Boolean includeFinancialTrend, Boolean includeStaff, Boolean includeAdditionInfo, Boolean includeNotes) {
      // The defaults apply only when all seven flags are null. For example, (null, true, null,
      // null, null, null, null) gives a progress-only overview, not the full one.
      if (includeTrafficLights == null
            && includeProgress == null
            && includeFinancials == null
            && includeFinancialTrend == null
            && includeStaff == null
            && includeAdditionInfo == null
            && includeNotes == null) {
        return defaultOverviewOptions();
      }
      return new OverviewOptions(includeTrafficLights, includeProgress, includeFinancials, includeFinancialTrend, includeStaff, includeAdditionInfo, includeNotes);
    }

    public static OverviewOptions defaultOverviewOptions() {
      // Every section is on, matching what a caller gets by passing no flags.
      return new OverviewOptions(true, true, true, true, true, true, true);
    }

    public boolean includeTrafficLights() {
      return trafficLights;
    }

    public boolean includeFinancials() {
      // Requesting only the trend still turns on the financials section. With financials false and
      // financialsTrend true, this returns true.
      return financials || financialsTrend;
    }

    public boolean includeFinancialsTrend() {
      return financialsTrend;
    }

    public boolean includeStaff() {
      return staff;
    }

    public boolean includeProgress() {
      return progress;
    }

    public boolean includeAdditionalInfo() {
      return additionalInfo;
    }

    public boolean includeNotes() {
      return notes;
    }
    /**
     * Should the schedule model be calculated?
     * @return true if we need to calculate the schedule and only if we need to.
     */
    public boolean includeSchedule() {
        // For example, a notes-only request returns false here, so the schedule can be skipped.
        return includeTrafficLights() || includeProgress();
    }

    /**
     * Costs, revenues and profits share one rule: they are needed either for the financials
     * section, trend included, or for the traffic lights.
     */
    public boolean includeCosts() {
      return includeFinancials() || includeTrafficLights();
    }

    public boolean includeRevenues() {
      return includeFinancials() || includeTrafficLights();
    }

    public boolean includeProfits() {
      return includeFinancials() || includeTrafficLights();
    }
  }
}
