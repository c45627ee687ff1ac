/*
 * Works out planned effort for a folio's team members from the allocation service. Allocations are
 * first narrowed to issues that the folio's saved filter returns, and their allocated seconds are
 * then turned into hours, either per issue and member or as totals. When a position changes
 * member, allocations are reassigned or deleted. When the folio start date moves, allocations are
 * shifted to follow it. Most public methods run inside a browse-permission or edit-permission
 * wrapper. Inside each loop, the first invalid outcome ends the work and its errors are passed up.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.member.PlannedEffort;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.jira.CachingIssueProvider;
import com.pridedor.folio.service.jira.IssueProvider;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanStatusEntry;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlanServiceImpl extends AbstractResultService implements PlanService {

	/**
	 * Supplies allocations from queries, computes the allocated seconds within a time frame, and
	 * updates or deletes allocations.
	 */
	@Autowired
	private AllocationService plannedAllocationService;

	@Autowired
	private FolioMatrixFactory folioMatrixFactory;

	@Override
	public ServiceOutcome<ScopeIssueStats> getIssuePlannedEfforts(final FolioUser user, final Folio folio,
			final Maybe<Period> period, final List<Position> teamMembers) {
		// Gives every member's allocations to folio issues, clipped to the chosen time frame and
		// converted to hours, keyed by member and issue.
		return doWithUserWithFolioBrowsePermission(user, folio,
				new CommandWithReturn<ServiceOutcome<ScopeIssueStats>>() {
					@Override
					public ServiceOutcome<ScopeIssueStats> execute() throws Exception {
						ScopeIssueStats issuesPlannedEffort = new ScopeIssueStats();

						// An explicit period wins; otherwise the folio's own period is used.
						// getAllocations picks the query range by the same rule, so the clipping
						// range matches the selection range.
						Pair<LocalDate, LocalDate> plannerTimeFrame = period.isDefined()
								? period.get().toPlannerTimeFrame()
								: folio.getPeriod().toPlannerTimeFrame();

						// Fetched once and shared across all members, so the saved filter runs a
						// single time per call.
						Set<String> issueKeysOfFolio = jiraService.getIssueKeysOfFilter(user,
								folio.getSavedFilterId());
						// Shared with every getPlannedAllocations call below and reused when
						// resolving issues in this loop, so each issue is looked up once per
						// request.
						IssueProvider issueProvider = new CachingIssueProvider(jiraService);

						// One request cache is shared by all getAllocatedSeconds calls for this
						// computation.
						PlanCoreRequestCache planCoreRequestCache = new PlanCoreRequestCache();

						for (Position teamMember : teamMembers) {
							ServiceOutcome<PlannedEffort> plannedEffort = getPlannedAllocations(user, folio, period,
									teamMember, issueKeysOfFolio, issueProvider);
							if (!plannedEffort.isValid()) {
								// Stats collected for earlier members are thrown away; only the
								// first failing member's errors come back.
								return ServiceOutcomeImpl.from(plannedEffort.getErrorCollection());
							}
							for (Allocation plannedAllocation : plannedEffort.getReturnedValue()
									.getPlannedAllocations()) {
								long allocatedSeconds = plannedAllocationService.getAllocatedSeconds(plannedAllocation,
										plannerTimeFrame, planCoreRequestCache);
								// This lookup finds a non-null issue, because
								// getPlannedAllocations kept only allocations whose issue resolved
								// through this same provider.
								Issue issue = issueProvider.getIssue(plannedAllocation.getPlanItemId());
								issuesPlannedEffort.addMemberStats(teamMember.getMember(), issue.getId(),
										issue.getKey(), TimeUtils.secondsToHours(BigDecimal.valueOf(allocatedSeconds)));
							}
						}
						return ServiceOutcomeImpl.ok(issuesPlannedEffort);
					}
				});
	}

	@Override
	public ServiceOutcome<PlannedEffort> getPlannedAllocations(final FolioUser user, final Folio folio,
			final Maybe<Period> period, final Position teamMember, final Set<String> issueKeys,
			final IssueProvider issueProvider) {
		return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<PlannedEffort>>() {
			@Override
			public ServiceOutcome<PlannedEffort> execute() throws Exception {
				// An empty set comes back for an invalid period, which yields an empty
				// PlannedEffort rather than an error.
				ServiceOutcome<Set<Allocation>> plannedAllocations = getAllocations(period, folio, teamMember);
				if (!plannedAllocations.isValid()) {
					return ServiceOutcomeImpl.from(plannedAllocations.getErrorCollection());
				}


				List<Allocation> memberPlannedAllocations = Lists.newArrayList();
				for (Allocation plannedAllocation : plannedAllocations.getReturnedValue()) {
					// The shared provider means a later lookup of the same plan item does not go
					// back to the issue source.
					Issue issue = issueProvider.getIssue(plannedAllocation.getPlanItemId());
					// only add allocation, if the issue is within the scope of the folio
					if (issue != null && issueKeys.contains(issue.getKey())) {
						memberPlannedAllocations.add(plannedAllocation);
					}
				}
				// Holds the folio together with only the in-scope allocations; hours are worked
				// out later through inHours.
				return ServiceOutcomeImpl.ok(new PlannedEffort(folio, memberPlannedAllocations));
			}
		});
	}

	@Override
	public ServiceOutcome<Map<String, PlannedEffort>> getPlannedAllocations(final FolioUser user, final Folio folio,
			final Maybe<Period> period, final List<Position> teamMembers) {
		return doWithUserWithFolioBrowsePermission(user, folio,
				new CommandWithReturn<ServiceOutcome<Map<String, PlannedEffort>>>() {
					@Override
					public ServiceOutcome<Map<String, PlannedEffort>> execute() throws Exception {
						// Keyed by member key, so a member listed twice keeps only the last
						// computed entry.
						Map<String, PlannedEffort> plannedEffortPerTeamMember = Maps.newHashMap();
						Set<String> issueKeysOfFolio = jiraService.getIssueKeysOfFilter(user,
								folio.getSavedFilterId());
						IssueProvider issueProvider = new CachingIssueProvider(jiraService);

						for (Position teamMember : teamMembers) {
							ServiceOutcome<PlannedEffort> plannedEffort = getPlannedAllocations(user, folio, period,
									teamMember, issueKeysOfFolio, issueProvider);
							if (!plannedEffort.isValid()) {
								return ServiceOutcomeImpl.from(plannedEffort.getErrorCollection());
							}
							// Safe to read with get() because validity was checked just above.
							plannedEffortPerTeamMember.put(teamMember.getMember(), plannedEffort.get());
						}
						return ServiceOutcomeImpl.ok(plannedEffortPerTeamMember);
					}
				});
	}

	@Override
	public ServiceOutcome<BigDecimal> getPlannedEffort(final FolioUser user, final Folio folio,
			final Maybe<Period> period) {
		return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BigDecimal>>() {
			@Override
			public ServiceOutcome<BigDecimal> execute() throws Exception {
				// Covers every team member assigned to the folio, so the result is the folio's
				// total planned hours for the period.
				ServiceOutcome<ScopeIssueStats> issuePlannedEfforts = getIssuePlannedEfforts(user, folio, period,
						positionDao.getAssignedTeamMembers(folio));
				if (!issuePlannedEfforts.isValid()) {
					return ServiceOutcomeImpl.from(issuePlannedEfforts.getErrorCollection());
				}

				return ServiceOutcomeImpl.ok(issuePlannedEfforts.getReturnedValue().getEstimates());
			}
		});
	}

	@Override
	public ServiceOutcome<BigDecimal> getPlannedEffort(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
		// This overload has no permission wrapper of its own; each per-folio call below runs its
		// own browse check.
		BigDecimal totalPlannedEffort = BigDecimal.ZERO;
		for (Folio folio : portfolio.expand(false)) {
			// The evaluation period is derived per folio from the given date, so folios with
			// different periods are clipped differently.
			ServiceOutcome<BigDecimal> plannedEffort = getPlannedEffort(user, folio,
					folio.getFutureEvaluationPeriod(evaluationDate));
			if (!plannedEffort.isValid()) {
				// early return on error
				return ServiceOutcomeImpl.from(plannedEffort.getErrorCollection(), BigDecimal.ZERO);
			}
			totalPlannedEffort = MathUtils.add(totalPlannedEffort, plannedEffort.get());
		}
		return ServiceOutcomeImpl.ok(totalPlannedEffort);
	}

	@Override
	public ServiceOutcome<BigDecimal> getPlannedEffort(final FolioUser user, final Folio folio,
			final Maybe<Period> period, final Position staffMember) {
		return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BigDecimal>>() {
			@Override
			public ServiceOutcome<BigDecimal> execute() throws Exception {
				// The single member is wrapped in a list to reuse the map-based lookup with its
				// shared filter and issue cache.
				ServiceOutcome<Map<String, PlannedEffort>> plannedEffortPerMember = getPlannedAllocations(user, folio,
						period, Lists.newArrayList(staffMember));
				if (!plannedEffortPerMember.isValid()) {
					return ServiceOutcomeImpl.from(plannedEffortPerMember.getErrorCollection());
				}
				// A member with no entry in the map counts as zero planned effort, not as an
				// error.
				if (!plannedEffortPerMember.get().containsKey(staffMember.getMember())) {
					return ServiceOutcomeImpl.ok(BigDecimal.ZERO);
				}
				// Converts the allocations to hours through the PlannedEffort overload, which
				// repeats the browse check on the same folio.
				ServiceOutcome<BigDecimal> plannedEffortInHours = getPlannedEffort(user,
						plannedEffortPerMember.get().get(staffMember.getMember()), period);
				if (!plannedEffortInHours.isValid()) {
					return ServiceOutcomeImpl.from(plannedEffortInHours.getErrorCollection());
				}


				return ServiceOutcomeImpl.ok(plannedEffortInHours.get());
			}
		});
	}

	@Override
	public ServiceOutcome<BigDecimal> getPlannedEffort(final FolioUser user, final PlannedEffort plannedEffort,
			final Maybe<Period> period) {
		return doWithUserWithFolioBrowsePermission(user, plannedEffort.getFolio(),
				new CommandWithReturn<ServiceOutcome<BigDecimal>>() {
					@Override
					public ServiceOutcome<BigDecimal> execute() throws Exception {
						// An absent period is passed to inHours as null.
						return ServiceOutcomeImpl.ok(
								plannedEffort.inHours(plannedAllocationService, period.getOrNull()));
					}
				});
	}

	@Override
	public ServiceOutcome<StaffPlanStatusEntry> getStaffPlanStatus(final FolioUser user, final Folio folio) {
		return doWithUserWithFolioBrowsePermission(user, folio,
				new CommandWithReturn<ServiceOutcome<StaffPlanStatusEntry>>() {
					@Override
					public ServiceOutcome<StaffPlanStatusEntry> execute() throws Exception {
						// Planned effort from today onward, taken from the folio's future
						// evaluation period.
						ServiceOutcome<BigDecimal> plannedEffort = getPlannedEffort(user, folio,
								folio.getFutureEvaluationPeriod());
						if (!plannedEffort.isValid()) {
							return ServiceOutcomeImpl.from(plannedEffort.getErrorCollection());
						}
						// Remaining capacity comes from the expenditure matrix, while the effort
						// still to plan comes from the scope's issue estimates.
						FolioMatrix folioMatrix = folioMatrixFactory.getExpenditureMatrix(user, folio);
						StaffPlanStatusEntry staffPlanStatusEntry = new StaffPlanStatusEntry();
						staffPlanStatusEntry.setTotalRemainingCapacity(folioMatrix.getRemainingCapacity());
						staffPlanStatusEntry.setPlannedEffortFromToday(plannedEffort.get());

						ScopeIssueStats totalScopeSize = jiraService.getScopeIssueStats(user, folio);
						staffPlanStatusEntry.setRemainingEffortToPlan(totalScopeSize.getEstimates());

						return ServiceOutcomeImpl.ok(staffPlanStatusEntry);
					}
				});
	}

	@Override
	public ServiceOutcome<Boolean> updatePlannedAllocations(FolioUser user, Folio folio, Position originalPosition,
			Position updatedPosition) {
		// Uses a null-safe comparison, so two null members also count as unchanged. An unchanged
		// member leaves allocations alone and reports false.
		if (StringUtils.equals(originalPosition.getMember(), updatedPosition.getMember())) {
			return ServiceOutcomeImpl.ok(false);
		}

		// Only allocations in this folio's scope are affected, over the whole folio period.
		// Allocations of the same member in other scopes stay untouched.
		ServiceOutcome<Set<Allocation>> allocations = getFolioAllocations(folio, originalPosition);
		if (!allocations.isValid()) {
			return ServiceOutcomeImpl.from(allocations.getErrorCollection(), false);
		}

		for (Allocation allocation : allocations.get()) {
			// If the new position has a member, the allocation is copied with everything kept
			// except the assignee. If it has none, the allocation is deleted.
			if (updatedPosition.isAssigned()) {
				Allocation.AllocationBuilder allocationToUpdate = new Allocation.AllocationBuilder()
						.allocation(allocation);
				allocationToUpdate.assigneeKey(updatedPosition.getMember());
				plannedAllocationService.updateAllocation(allocationToUpdate.build());
			} else {
				plannedAllocationService.deleteAllocation(allocation.getId());
			}

		}

		// True once the member changed, even if no allocations were found.
		return ServiceOutcomeImpl.ok(true);
	}

	@Override
	public ServiceOutcome<Boolean> reschedulePlannedAllocations(final FolioUser user, final Folio folio,
			final LocalDate originalStartDate, final Position teamMember) {
		return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
			@Override
			public ServiceOutcome<Boolean> execute() throws Exception {
				// Example: if the folio start moved 10 days later than originalStartDate, the
				// value is 10 and every allocation start shifts forward 10 days. A move to an
				// earlier date gives a negative value.
				int daysDifference = DateUtils.daysBetween(originalStartDate, folio.getStartDate());
				ServiceOutcome<Set<Allocation>> folioAllocations = getFolioAllocations(folio, teamMember);
				if (!folioAllocations.isValid()) {
					return ServiceOutcomeImpl.from(folioAllocations.getErrorCollection(), false);
				}
				WorkingSchedule teamMemberWorkSchedule = teamMember.getWorkingSchedule(folio);

				for (Allocation folioAllocation : folioAllocations.get()) {
					Allocation.AllocationBuilder rescheduledAllocation = new Allocation.AllocationBuilder()
							.allocation(folioAllocation);
					// The shifted start is moved onto the member's first working day on or after
					// it, so an allocation never starts on a non-working day.
					LocalDate newStartDate = teamMemberWorkSchedule
							.findFirstWorkingDayStartingOn(folioAllocation.getStartDate().plusDays(daysDifference));
					// The working-day count of the old time frame is kept so the allocation covers
					// the same number of working days after the move. intValue drops any fraction,
					// so 4.5 becomes 4.
					BigDecimal plannedWorkingDays = teamMemberWorkSchedule
							.forPeriod(Period.fromPlannerTimeFrame(folioAllocation.getTimeFrame()))
							.countWorkingDays();
					LocalDate newEndDate = teamMemberWorkSchedule.findEndDate(newStartDate,
							plannedWorkingDays.intValue());
					rescheduledAllocation.startDate(newStartDate);
					rescheduledAllocation.endDate(newEndDate);
					plannedAllocationService.updateAllocation(rescheduledAllocation.build());
				}
				// Allocations are rewritten even when the difference is zero. The result is true
				// only when the start actually moved and at least one allocation existed.
				return ServiceOutcomeImpl.ok(daysDifference != 0 && !folioAllocations.get().isEmpty());
			}
		});
	}

	private ServiceOutcome<Set<Allocation>> getAllocations(Maybe<Period> period, Folio folio, Position teamMember) {
		Set<Allocation> allocations = new HashSet<Allocation>();
		// An invalid period returns an empty set without querying the service.
		if (period.isDefined() && !period.get().isValid()) {
			// an invalid period has no planned allocations
			return ServiceOutcomeImpl.ok(allocations);
		}

		Pair<LocalDate, LocalDate> plannerTimeFrame = period.isDefined() ? period.get().toPlannerTimeFrame()
				: folio.getPeriod().toPlannerTimeFrame();

		// No scope is set here, so allocations from any scope are returned and then filtered
		// against the folio's issue keys by the caller.
		PlanQuery query = getAllocationQuery(teamMember, plannerTimeFrame).build();

		return plannedAllocationService.getAllocations(query);
	}

	private ServiceOutcome<Set<Allocation>> getFolioAllocations(Folio folio, Position teamMember) {
		Pair<LocalDate, LocalDate> plannerTimeFrame = folio.getPeriod().toPlannerTimeFrame();

		// Unlike getAllocations, this ignores any explicit period and limits the query to
		// allocations made in this folio's scope.
		PlanQuery query = getAllocationQuery(teamMember, plannerTimeFrame).scopeType(ScopeType.FOLIO)
				.scopeId(folio.getId()).build();

		return plannedAllocationService.getAllocations(query);
	}

	private PlanQuery.Builder getAllocationQuery(Position teamMember, Pair<LocalDate, LocalDate> plannerTimeFrame) {
		// Queries one user's issue allocations within the frame. Reflections are not expanded, so
		// only directly stored allocations come back.
		return new PlanQuery.Builder().assigneeKeys(Lists.newArrayList(teamMember.getMember()))
				.assigneeType(AssigneeType.USER).planItemType(PlanItemType.ISSUE).expandReflections(false)
				.startDate(plannerTimeFrame.getLeft()).endDate(plannerTimeFrame.getRight());
	}
}
