// Replacement for the team add-on's TeamService: teams, members and memberships of the seed data, in memory.
package com.pridedor.team.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public interface TeamService
{
    ServiceOutcome<Team> getTeam(Integer teamId);

    ServiceOutcome<Team> getTeamByName(String name);

    /** All members; with expandGroups, each user of a group member is added as a GROUP_USER member. */
    ServiceOutcome<Collection<TeamMember>> getAllUsers(Integer teamId, boolean expandGroups);

    /** The users (and, without expandGroups, the groups) with a membership in the range. */
    ServiceOutcome<Set<TeamMember>> getAllTeamMembersInPeriod(Integer teamId, LocalDateRange range, boolean expandGroups);

    ServiceOutcome<Collection<TeamMembership>> getAllTeamMembershipsForMember(int memberId);

    /** The user's memberships (own or through a group) touching the period, by team id. */
    ServiceOutcome<Map<Integer, Collection<TeamMembership>>> getMembershipsForUserInPeriod(TempoUser user, LocalDate from, LocalDate to);

    /** Adds the user to the team with one open membership at 100%; a null role means the default role. */
    ServiceOutcome<TeamMember> addTeamMemberWithMembership(TempoUser user, int teamId, Integer teamRoleId, LocalDate from, LocalDate to);

    ServiceOutcome<Boolean> deleteTeam(Team team);
}
