/*
 * Declares the team operations of a folio: reading team views, staff plans, logged work, export
 * rows and counts, and changing members, allocations, roles, schemes, custom fields, external team
 * links and planned positions. Every method returns a Jira ServiceOutcome, so callers check it for
 * errors before using the value rather than catching exceptions. Methods marked @Transactional run
 * inside an Active Objects transaction, so the writes made by one call are committed or rolled
 * back together. Most read and count methods carry no such mark. Nearly every call takes the
 * acting FolioUser and the Folio first.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.BooleanEntry;
import com.pridedor.folio.web.rest.folio.CountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.MergeEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

public interface TeamService {

	/**
	 * Builds the team view for one Period; the editable flag is handed to the implementation with
	 * it, as in getTeamForTimeLine, which takes the same arguments and returns the same TeamEntry
	 * type.
	 */
	ServiceOutcome<TeamEntry> getTeamFor(FolioUser user, Folio folio, Period period, boolean editable);

	ServiceOutcome<StaffPlanEntry> getStaffPlan(FolioUser user, Folio folio, Period period);

	ServiceOutcome<TeamEntry> getTeamForTimeLine(FolioUser user, Folio folio, Period period, boolean editable);

	/**
	 * Both logged-work queries take an ExpenditureCollectionType, the same type that
	 * getContributorCount and getInactiveCount take, so counts and logged-work views can be asked
	 * for the same collection.
	 */
	ServiceOutcome<TeamEntry> getJIRALoggedWork(FolioUser user, Folio folio, ExpenditureCollectionType costCollectionType);

	ServiceOutcome<TeamEntry> getJIRAParticipantLoggedWork(FolioUser user, Folio folio, ExpenditureCollectionType costCollectionType);

	ServiceOutcome<List<ExportRow>> getTeamExportData(FolioUser user, Folio folio);

	ServiceOutcome<CountEntry> getHeadCount(FolioUser user, Folio folio);

	ServiceOutcome<CountEntry> getContributorCount(FolioUser user, Folio folio, ExpenditureCollectionType costCollectionType);

	ServiceOutcome<CountEntry> getInactiveCount(FolioUser user, Folio folio, ExpenditureCollectionType collection);

	/**
	 * Unlike the other methods it takes no FolioUser, and it names the member by a user name
	 * string rather than by an id; the answer is wrapped in a BooleanEntry.
	 */
	ServiceOutcome<BooleanEntry> isATeamMember(Folio folio, String userName);

	@Transactional
	ServiceOutcome<TeamEntry> mergeTeams(FolioUser user, Folio folio, MergeEntry mergeEntry);

	@Transactional
	ServiceOutcome<TeamEntry> addTeamMember(FolioUser user, Folio folio, PositionEditEntry edit);

	/**
	 * Takes the same arguments as addTeamMember, but returns the created Position itself instead
	 * of the refreshed TeamEntry, for callers that need the new entity.
	 */
	@Transactional
	ServiceOutcome<Position> addMember(FolioUser user, Folio folio, PositionEditEntry editEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateTeamMember(FolioUser user, Folio folio, PositionEditEntry positionEdit);

	/**
	 * Takes the same arguments as updateTeamMember but returns a BudgetEntry, so callers on the
	 * budget side get their own view back.
	 */
	@Transactional
	ServiceOutcome<BudgetEntry> updateTeamMemberFromActual(FolioUser user, Folio folio, PositionEditEntry positionEdit);

	@Transactional
	ServiceOutcome<TeamEntry> deleteMembers(FolioUser user, Folio folio, TeamEntry teamEntry);

	@Transactional
	ServiceOutcome<TeamEntry> getTeamMemberEntry(FolioUser user, Folio folio, Long memberId);

	/**
	 * The allocation methods address the member by id; add and update pass a whole
	 * AllocationEntry, while deleteAllocation only needs the allocation's id.
	 */
	@Transactional
	ServiceOutcome<TeamEntry> addAllocation(FolioUser user, Folio folio, Long teamMemberId, AllocationEntry allocationEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateAllocation(
		FolioUser user, Folio folio, Long teamMemberId, AllocationEntry allocationEntry
	);

	@Transactional
	ServiceOutcome<TeamEntry> deleteAllocation(FolioUser user, Folio folio, Long selectedTeamMemberId, Long selectedAllocationId);

	@Transactional
	ServiceOutcome<TeamEntry> updateRole(FolioUser user, Folio folio, PositionEditEntry positionEdit, boolean expense);

	@Transactional
	ServiceOutcome<TeamEntry> updateDescription(FolioUser user, Folio folio, PositionEditEntry positionEdit);

	@Transactional
	ServiceOutcome<TeamEntry> updateWorkloadScheme(FolioUser user, Folio folio, PositionEditEntry editEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateHolidayScheme(FolioUser user, Folio folio, PositionEditEntry editEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateOTRule(FolioUser user, Folio folio, PositionEditEntry editEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateCustomField(FolioUser user, Folio folio, Long customFieldId, CustomFieldEntry customFieldEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateExternalTeamLinkOfTeamMember(FolioUser user, Folio folio, PositionEditEntry positionEditEntry, boolean removing);

	@Transactional
	ServiceOutcome<Boolean> synchronizeTeams(FolioUser folioUser, Folio folio);

	/**
	 * useUserRates is a boxed Boolean, so a caller can pass null, and how null is handled is left
	 * to the implementation.
	 */
	@Transactional
	ServiceOutcome<TeamEntry> updateUserRatesMode(FolioUser folioUser, Folio folio, Long teamMemberId, Boolean useUserRates);

	/**
	 * Names the team by id rather than by an entry, and reports only success or failure through a
	 * Boolean outcome.
	 */
	@Transactional
	ServiceOutcome<Boolean> pushWagesToUserRates(FolioUser folioUser, Folio folio, Long teamId);

	/**
	 * The three createPlannedPositions methods take only the user and the folio, and each returns
	 * a BudgetEntry, so the caller can refresh the budget view from the result.
	 */
	@Transactional
	ServiceOutcome<BudgetEntry> createPlannedPositionsFromTeamCapacities(FolioUser user, Folio folio);

	@Transactional
	ServiceOutcome<BudgetEntry> createPlannedPositionsFromTeamPlannedEfforts(FolioUser user, Folio folio);

	@Transactional
	ServiceOutcome<BudgetEntry> createPlannedPositionsBasedOnAssignations(FolioUser user, Folio folio);

	/**
	 * Names the position by its unique id string and returns the remaining capacity as a
	 * BigDecimal.
	 */
	ServiceOutcome<BigDecimal> getRemainingPlanCapacity(FolioUser user, Folio folio, String positionUniqueId);

	/**
	 * Takes a Joda LocalDate as the starting point for rescheduling and reports the outcome only
	 * as a Boolean.
	 */
	@Transactional
	ServiceOutcome<Boolean> reschedulePlannedEfforts(FolioUser user, Folio folio, LocalDate fromDate);

}
