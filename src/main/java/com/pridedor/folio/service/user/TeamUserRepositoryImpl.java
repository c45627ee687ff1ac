/*
 * Resolves user lists from JIRA groups, the platform user repository and team membership. getUsers
 * starts from a group's members, or from all users when no group is given, then narrows them to a
 * team's members found through getUsersFromTeam. That method skips group-type memberships and
 * resolves each remaining member by name.
 */
package com.pridedor.folio.service.user;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.platform.jira.user.JiraUserUtils;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TeamUserRepositoryImpl implements TeamUserRepository {

    @Autowired
    private JIRAService jiraService;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private TeamService teamService;

    @Override
    public Collection<TempoUser> getUsers(String group, Integer team) {
        Collection<TempoUser> users;
        // isBlank treats null, empty and whitespace-only names alike; a group of "  " falls
        // through to all users.
        if (!StringUtils.isBlank(group)) {
            users = Lists.newArrayList(Iterables.transform(jiraService.getUsersInGroup(group), applicationUserTempoUser()));
        } else {
            users = userRepository.getAllUsers();
        }
        // A null team skips filtering. Otherwise only users also in the team list remain, in the
        // original order; for example, a group of five with two team members yields two.
        if (team != null) {
            Collection<TempoUser> teamMembers = getUsersFromTeam(team);
            // Lists.newArrayList copies the lazy filtered view once, so the predicate is not
            // re-run each time the result is iterated.
            users = Lists.newArrayList(Iterables.filter(users, TempoUser.Predicates.isIn(teamMembers)));
        }
        return users;
    }

    @Override
    public Collection<TempoUser> getUsersFromTeam(Integer teamId) {
        List<TempoUser> teamUsers = Lists.newArrayList();
        ServiceOutcome<Collection<TeamMember>> teamMembersResponse = teamService.getAllUsers(teamId, true);
        // An invalid outcome yields an empty list rather than an error, so getUsers with that team
        // then returns no users.
        if (!teamMembersResponse.isValid())
            return teamUsers;
        for (TeamMember teamMember : teamMembersResponse.getReturnedValue()) {
            // Members of type GROUP are skipped; only members listed individually are resolved.
            if (teamMember.getType() == TeamMember.Type.GROUP)
                continue;
            teamUsers.add(userRepository.getUserByNameEvenWhenUnknown(teamMember.getMemberName()));
        }
        return teamUsers;
    }

    /**
     * Converter used with Iterables.transform; the caller copies the lazy result into a list so
     * each user is converted only once.
     */
    private static Function<ApplicationUser, TempoUser> applicationUserTempoUser() {
        return new Function<ApplicationUser, TempoUser>() {
            @Override public TempoUser apply(ApplicationUser applicationUser) {
                return JiraUserUtils.toTempoUser(applicationUser);
            }
        };
    }
}
