/*
 * Declares adding, updating and deleting worked hours and billable hours for folio team members,
 * plus switches that turn synchronisation on or off for one member or for the whole folio. Every
 * method is @Transactional and runs in one Active Objects transaction. Worked-hours edits mostly
 * return a TeamEntry and billable-hours edits a BudgetEntry. The create methods instead return the
 * WorkedHours entity, and some forms return only a Boolean.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

public interface WorkedHoursService {

	@Transactional
	ServiceOutcome<TeamEntry> addWorkedHours(
		FolioUser user, Folio folio, Long teamMemberId, WorkedHoursEntry workedHoursEntry
	);

	/**
	 * Addresses the position by its unique id string instead of a team member id; like the id
	 * form, it returns the refreshed TeamEntry.
	 */
	@Transactional
	ServiceOutcome<TeamEntry> addWorkedHours(FolioUser user, Folio folio, String positionUniqueId, WorkedHoursEntry workedHoursEntry);

	/**
	 * Returns the created WorkedHours entity rather than a view, for callers that go on working
	 * with the record.
	 */
	@Transactional
	ServiceOutcome<WorkedHours> createWorkedHours(FolioUser user, Folio folio, Position position, WorkedHoursEntry workedHoursEntry);

	@Transactional
	ServiceOutcome<BudgetEntry> addBillableHours(
		FolioUser user, Folio folio, Long teamMemberId, WorkedHoursEntry workedHoursEntry
	);

	@Transactional
	ServiceOutcome<WorkedHours> createBillableHours(FolioUser user, Folio folio, Long teamMemberId, WorkedHoursEntry workedHoursEntry);

	@Transactional
	ServiceOutcome<TeamEntry> updateWorkedHours(
		FolioUser user, Folio folio, Long workedHoursId, WorkedHoursEntry workedHoursEntry
	);

	/**
	 * This form takes no Folio and finds the record by its id alone, still returning a TeamEntry.
	 */
	@Transactional
	ServiceOutcome<TeamEntry> updateWorkedHours(
		FolioUser user, Long workedHoursId, WorkedHoursEntry workedHours
	);

	@Transactional
	ServiceOutcome<BudgetEntry> updateBillableHours(
		FolioUser user, Folio folio, Long billableHoursId, WorkedHoursEntry billableHoursEntry
	);

	/**
	 * Like the worked-hours counterpart, this form takes no Folio and finds the billable record by
	 * id alone.
	 */
	@Transactional
	ServiceOutcome<BudgetEntry> updateBillableHours(
		FolioUser user, Long billableHoursId, WorkedHoursEntry billableHoursEntry
	);

	@Transactional
	ServiceOutcome<TeamEntry> deleteWorkedHours(
		FolioUser user, Folio folio, Long teamMemberId, Long workedHourId
	);

	/**
	 * The id-only delete returns a Boolean rather than a refreshed view.
	 */
	@Transactional
	ServiceOutcome<Boolean> deleteWorkedHours(FolioUser user, Long workedHoursId);

	@Transactional
	ServiceOutcome<BudgetEntry> deleteBillableHours(
		FolioUser user, Folio folio, Long teamMemberId, Long workedHourId
	);

	@Transactional
	ServiceOutcome<TeamEntry> updateSynchronisation(
		FolioUser user,
		Folio folio,
		Long teamMemberId,
		boolean synchronisationEnable
	);

	@Transactional
	ServiceOutcome<BudgetEntry> updateBillableSynchronisation(
		FolioUser user,
		Folio folio,
		Long teamMemberId,
		boolean billableSynchronisationEnable
	);

	/**
	 * Overload without a member id: the flag is set at folio level, and the result is only a
	 * Boolean.
	 */
	@Transactional
	ServiceOutcome<Boolean> updateSynchronisation(
		FolioUser user,
		Folio folio,
		boolean bunchingEnabled
	);

}
