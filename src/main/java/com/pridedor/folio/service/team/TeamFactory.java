package com.pridedor.folio.service.team;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;

import java.util.List;

/**
 * Builds the REST entries describing a folio's team, its members and the staff plan.
 */
public interface TeamFactory {

	/**
	 * Build a team entry for a given folio and period.
	 * 
	 * @param folio
	 *            folio to build the team entry for
	 * @param period
	 *            period to evaluate the entry in
	 * @return team entry
	 */
	TeamEntry buildTeamEntryWithResourceLoad(FolioUser user, Folio folio, Expenditures members, Period period,
			TempoTeamRoles roles);

	/**
	 * Same inputs as buildTeamEntryWithResourceLoad.
	 */
	TeamEntry buildTeamEntry(FolioUser user, Folio folio, Expenditures members, Period period, TempoTeamRoles roles);

	TeamEntry buildTeamEntryForTimeLine(FolioUser user, Folio folio, Expenditures members, Period period, TempoTeamRoles roles);

	/**
	 * Total and planned scope stats are passed in so they can be computed once for all members.
	 */
	PositionEntry buildTeamMemberEntry(FolioUser authenticatedUser, Folio folio, Position teamMember, ScopeIssueStats totalScopeStats,
			ScopeIssueStats plannedTotalScopeStats, List<CustomField> positionCustomFields, Period period );

	StaffPlanEntry buildStaffPlanEntry(final FolioUser authenticatedUser, final Folio folio, List<Position> members, TempoTeamRoles roles);
}
