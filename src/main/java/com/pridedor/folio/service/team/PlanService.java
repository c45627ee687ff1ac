/*
 * Declares the planning queries and updates for a folio's staff plan. These cover planned effort
 * and allocations per position, totals over an optional period, a portfolio total up to a date,
 * and the staff plan status. Every call takes the acting user and returns its result wrapped in a
 * ServiceOutcome. The getPlannedEffort overloads differ by scope: a whole folio, a single
 * position, a portfolio, or an already computed PlannedEffort.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.PlannedEffort;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.IssueProvider;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanStatusEntry;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public interface PlanService {

    ServiceOutcome<ScopeIssueStats> getIssuePlannedEfforts(final FolioUser user, Folio folio, Maybe<Period> period, List<Position> positionsOfGivenMember);

    ServiceOutcome<PlannedEffort> getPlannedAllocations(FolioUser user, Folio folio, Maybe<Period> period, Position positionsOfGivenMember, Set<String> allStatusesIssueKeys, IssueProvider issueProvider);

    /**
     * Batch form of the single-position overload, with results keyed by String rather than by
     * Position.
     */
    ServiceOutcome<Map<String, PlannedEffort>> getPlannedAllocations(FolioUser user, Folio folio, Maybe<Period> period, List<Position> positions);

    ServiceOutcome<BigDecimal> getPlannedEffort(FolioUser user, Folio folio, Maybe<Period> period);

    ServiceOutcome<BigDecimal> getPlannedEffort(FolioUser user, Portfolio portfolio, LocalDate until);

    ServiceOutcome<BigDecimal> getPlannedEffort(FolioUser user, Folio folio, Maybe<Period> period, Position positionsOfGivenMember);

    ServiceOutcome<BigDecimal> getPlannedEffort(FolioUser user, PlannedEffort plannedEffort, Maybe<Period> period);

    ServiceOutcome<StaffPlanStatusEntry> getStaffPlanStatus(final FolioUser user, final Folio folio);

    ServiceOutcome<Boolean> updatePlannedAllocations(final FolioUser user, final Folio folio, final Position oldPosition, final Position position);

    /**
     * Takes the previous date together with the position, whereas updatePlannedAllocations takes
     * both the old and the new position.
     */
    ServiceOutcome<Boolean> reschedulePlannedAllocations(final FolioUser user, final Folio folio, LocalDate oldDate, final Position position);
}
