/*
 * Resets shared test fixtures for callers holding the permission checked with id 0, and returns
 * database details under the same check. Cleanup runs in a fixed order: the test Jira project is
 * cleaned, then the test users' allocations are deleted and the users recreated, then test teams
 * led by the caller are removed, and finally holiday and workload schemes whose names end in
 * "[TEST]" are emptied and deleted. Test items are recognised by that name suffix or by the fixed
 * user and project keys declared in TestPlannerService.
 */
package com.pridedor.jira.plan.core.service;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.error;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;
import static com.google.common.collect.Lists.newArrayList;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.service.api.JiraTestService;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.platform.api.security.PermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamManager;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.role.TeamRoleService;

import java.util.Locale;

public class TestPlannerServiceImpl implements TestPlannerService {

  protected JiraTestService jiraTestService;
  private TeamService teamService;
  private TeamManager teamManager;
  private AllocationService allocationService;
  private TempoTeamRoleService tempoTeamRoleService;
  private TeamRoleService teamRoleService;
  private HolidayService holidayService;
  private WorkloadService workloadService;
  private PermissionManager permissionManager;

  public TestPlannerServiceImpl(JiraTestService jiraTestService,
                                TeamService teamService, TeamManager teamManager,
                                AllocationService allocationService,
                                TempoTeamRoleService tempoTeamRoleService, TeamRoleService teamRoleService,
                                HolidayService holidayService, WorkloadService workloadService,
                                PermissionManager permissionManager) {
    this.jiraTestService = jiraTestService;
    this.teamService = teamService;
    this.teamManager = teamManager;
    this.allocationService = allocationService;
    this.tempoTeamRoleService = tempoTeamRoleService;
    this.teamRoleService = teamRoleService;
    this.holidayService = holidayService;
    this.workloadService = workloadService;
    this.permissionManager = permissionManager;
  }

  @Override
  public void cleanUpTestData(TempoUser user) {
    // Without the permission the whole cleanup is skipped silently; nothing signals to the caller
    // that no work was done.
    if (permissionManager.hasPermission(0, user)) {
      cleanJiraTestProject(user);
      resetTestUsers(user);
      deleteTestTeam(user);
      deleteTestScheduleScheme();
    }
  }

  private void resetTestUsers(TempoUser user) {
    jiraTestService.setAdminTestUsersLocale(user, Locale.US);

    // Allocations are searched from 500 days before to 500 days after today, so allocations of the
    // test users outside that window are not deleted.
    PlanQuery query = new PlanQuery.Builder()
            .startDate(TimeUtils.today().minusDays(500))
            .endDate(TimeUtils.today().plusDays(500))
            .assigneeKeys(newArrayList(JOHN, ERIKA, MICHEL, RICHARD, NADIA, NON_JIRA_USER))
            .build();

    for (Allocation allocation : allocationService.getAllocations(query).getReturnedValue()) {
      allocationService.deleteAllocation(allocation.getId());
    }
    // Users are deleted and recreated after their allocations are removed; only five keys are
    // recreated, NON_JIRA_USER is not among them.
    jiraTestService.deleteTestUsers(user);
    jiraTestService.createJiraTestUser(user, JOHN, null);
    jiraTestService.createJiraTestUser(user, NADIA, null);
    jiraTestService.createJiraTestUser(user, MICHEL, null);
    jiraTestService.createJiraTestUser(user, RICHARD, null);
    jiraTestService.createJiraTestUser(user, ERIKA, null);

  }

  protected void deleteTestTeam(TempoUser user) {
    // Only teams where the calling user is lead are examined, so test teams led by someone else
    // remain.
    for (Team team : teamManager.getTeamsWhereUserIsLead(user)) {
      if (team.getName().endsWith("[TEST]")) {
        // A NullPointerException from deleting one team is swallowed so the loop still goes on to
        // the remaining test teams.
        try {
          teamService.deleteTeam(team);
        } catch (NullPointerException e) {
          // catching it and continue
        }
      }
    }
  }

  private void cleanJiraTestProject(TempoUser user) {
    jiraTestService.cleanJiraTestProject(user, TEST_PROJECT_KEY);
  }

  protected void deleteTestScheduleScheme() {
    for (final HolidayScheme scheme : holidayService.getHolidaySchemes().getReturnedValue()) {
      if (scheme.getName().endsWith("[TEST]")) {
        // move all users to default scheme
        final int defaultSchemeId = holidayService.getDefaultScheme().getReturnedValue().getId();
        // Members are moved to the default scheme first, so no user is still assigned to the
        // scheme when it is deleted.
        for (final TempoUser user : holidayService.getTempoUsersInScheme(scheme.getId()).getReturnedValue()) {
          holidayService.moveMemberToScheme(user, defaultSchemeId);
        }
        // delete the test schedule
        holidayService.deleteHolidayScheme(scheme.getId());
      }
    }

    // Same move-then-delete sequence for workload schemes, whose service returns plain values
    // instead of service outcomes.
    for (final WorkloadScheme scheme : workloadService.getAllSchemes()) {
      if (scheme.getName().endsWith("[TEST]")) {
        // move all users to default scheme
        final int defaultSchemeId = workloadService.getDefaultScheme().getId();
        for (final TempoUser user : workloadService.getTempoUsersInScheme(scheme.getId())) {
          workloadService.moveMemberToScheme(user, defaultSchemeId);
        }
        // delete the test schedule
        workloadService.deleteScheme(scheme.getId());
      }
    }
  }

  @Override
  public ServiceOutcome<DatabaseInfoForTest> getTestDbInfo(TempoUser user) {
    if (permissionManager.hasPermission(0, user)) {
      return ok(jiraTestService.getJiraDbInfo());
    } else {
      // Refusal is reported as an error outcome carrying the NOT_ALLOWED_TO_PERFORM_THIS_OPERATION
      // message instead of an exception.
      return error(NOT_ALLOWED_TO_PERFORM_THIS_OPERATION, null);
    }
  }
}
