/*
 * Answers planning permission questions for the logged-in user, using the team permission resolver
 * for PLAN_MANAGE and the team service for team membership. One method checks a single team, and
 * the other gathers the users of every team the user may plan into one set.
 */
package com.pridedor.jira.plan.core.service;

import static com.google.common.collect.Sets.newHashSet;
import static com.pridedor.pgp.TempoPermission.PLAN_MANAGE;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;

import java.util.Set;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserPlanPermissionServiceImpl implements UserPlanPermissionService {

    private final UserAuthenticationContext auth;
    private final TeamPermissionResolver teamPermissionResolver;
    private final TeamService teamService;
    private final UserRepository userRepository;

    @Autowired
    public UserPlanPermissionServiceImpl(UserAuthenticationContext auth, TeamPermissionResolver teamPermissionResolver,
            TeamService teamService, UserRepository userRepository) {
        this.teamPermissionResolver = teamPermissionResolver;
        this.auth = auth;
        this.teamService = teamService;
        this.userRepository = userRepository;
    }

    @Override
    public boolean hasTeamPlanPermission(int teamId) {
      ServiceOutcome<Team> teamServiceOutcome = teamService.getTeam(teamId);
      // The team lookup outcome goes through ServiceException.check before the resolver is asked,
      // so permission is resolved only for a lookup that passed that check.
      ServiceException.check(teamServiceOutcome);
      TempoUser user = auth.getAuthenticatedUser();
      return teamPermissionResolver.hasUserTeamPermission(user, teamId, PLAN_MANAGE);
    }

    @Override
    public Set<TempoUser> getPermittedPlannees(boolean expandGroups) {
        TempoUser loggedInUser = auth.getAuthenticatedUser();
        Set<TempoUser> users = newHashSet();
        // Only teams where the logged-in user holds PLAN_MANAGE contribute plannees.
        Set<Integer> teamIds = teamPermissionResolver.getTeamIdsWithPermission(loggedInUser).teamsWithPermission(TempoPermission.PLAN_MANAGE);
        for (Integer teamId : teamIds) {
            // The period runs from today to 9999-12-31 (end exclusive), so current and future
            // members are included and members who left before today are not.
            ServiceOutcome<Set<TeamMember>> teamUsersOutcome = teamService.getAllTeamMembersInPeriod(teamId, LocalDateRange.withEndExclusive(LocalDate.now(), new LocalDate("9999-12-31")), expandGroups);
            ServiceException.check(teamUsersOutcome);
            for (TeamMember member : teamUsersOutcome.get()) {
                TempoUser user = userRepository.getUserByKey(member.getUserKey());
                // Unknown keys (null user) and inactive users are skipped; the HashSet keeps a
                // user who belongs to several teams only once.
                if (user != null && user.isActive()) {
                    users.add(user);
                }
            }
        }

        // The logged-in user is added after the loop whether or not they are active or belong to
        // any team.
        users.add(loggedInUser);

        return users;
    }}
