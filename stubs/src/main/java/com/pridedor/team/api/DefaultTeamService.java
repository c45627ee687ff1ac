// Replacement for the team add-on's TeamService implementation: teams of the seed data, in memory.
package com.pridedor.team.api;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.event.TeamDeletedEvent;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class DefaultTeamService implements TeamService
{
    private final TeamStore store;
    private final EventPublisher eventPublisher;

    public DefaultTeamService(TeamStore store, EventPublisher eventPublisher)
    {
        this.store = store;
        this.eventPublisher = eventPublisher;
    }

    @Override
    public ServiceOutcome<Team> getTeam(Integer teamId)
    {
        Team team = store.team(teamId);
        return team != null ? ServiceOutcomeImpl.<Team>ok(team) : ServiceOutcomeImpl.<Team>error(notFound(teamId), ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<Team> getTeamByName(String name)
    {
        for (Team team : store.teams())
        {
            if (team.getName().equals(name))
            {
                return ServiceOutcomeImpl.ok(team);
            }
        }
        return ServiceOutcomeImpl.error("No team named " + name, ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<Collection<TeamMember>> getAllUsers(Integer teamId, boolean expandGroups)
    {
        if (store.team(teamId) == null)
        {
            return ServiceOutcomeImpl.error(notFound(teamId), ErrorCollection.Reason.NOT_FOUND);
        }
        List<TeamMember> result = new ArrayList<TeamMember>();
        for (TeamStore.MemberData member : store.members(teamId))
        {
            result.addAll(store.views(member, expandGroups, true));
        }
        return ServiceOutcomeImpl.<Collection<TeamMember>>ok(result);
    }

    @Override
    public ServiceOutcome<Set<TeamMember>> getAllTeamMembersInPeriod(Integer teamId, LocalDateRange range, boolean expandGroups)
    {
        if (store.team(teamId) == null)
        {
            return ServiceOutcomeImpl.error(notFound(teamId), ErrorCollection.Reason.NOT_FOUND);
        }
        Set<TeamMember> result = new LinkedHashSet<TeamMember>();
        for (TeamStore.MemberData member : store.members(teamId))
        {
            if (store.inRange(member, range))
            {
                result.addAll(store.views(member, expandGroups, !expandGroups));
            }
        }
        return ServiceOutcomeImpl.ok(result);
    }

    @Override
    public ServiceOutcome<Collection<TeamMembership>> getAllTeamMembershipsForMember(int memberId)
    {
        if (store.member(memberId) == null)
        {
            return ServiceOutcomeImpl.error("No team member with id " + memberId, ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.<Collection<TeamMembership>>ok(new ArrayList<TeamMembership>(store.memberships(memberId)));
    }

    @Override
    public ServiceOutcome<Map<Integer, Collection<TeamMembership>>> getMembershipsForUserInPeriod(TempoUser user, LocalDate from, LocalDate to)
    {
        Map<Integer, Collection<TeamMembership>> result = new LinkedHashMap<Integer, Collection<TeamMembership>>();
        LocalDate start = from != null ? from : TeamStore.OPEN_START;
        LocalDate end = to != null ? to : TeamStore.OPEN_END;
        if (user == null || end.isBefore(start))
        {
            return ServiceOutcomeImpl.ok(result);
        }
        LocalDateRange period = LocalDateRange.withEndInclusive(start, end);
        for (TeamStore.MemberData member : store.allMembers())
        {
            if (!store.standsFor(member, user))
            {
                continue;
            }
            for (TeamStore.MembershipData ms : store.memberships(member.id))
            {
                if (ms.getDateRange().intersects(period))
                {
                    Collection<TeamMembership> list = result.get(ms.teamId);
                    if (list == null)
                    {
                        list = new ArrayList<TeamMembership>();
                        result.put(ms.teamId, list);
                    }
                    list.add(ms);
                }
            }
        }
        return ServiceOutcomeImpl.ok(result);
    }

    @Override
    public ServiceOutcome<TeamMember> addTeamMemberWithMembership(TempoUser user, int teamId, Integer teamRoleId, LocalDate from, LocalDate to)
    {
        if (store.team(teamId) == null)
        {
            return ServiceOutcomeImpl.error(notFound(teamId), ErrorCollection.Reason.NOT_FOUND);
        }
        if (user == null)
        {
            return ServiceOutcomeImpl.error("A user is needed", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (teamRoleId != null && store.role(teamRoleId) == null)
        {
            return ServiceOutcomeImpl.error("No team role with id " + teamRoleId, ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (from != null && to != null && to.isBefore(from))
        {
            return ServiceOutcomeImpl.error("The membership ends before it starts", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        TeamStore.MemberData member = store.addUserMember(teamId, user.getKey(), teamRoleId, 100, from, to);
        return ServiceOutcomeImpl.ok(store.views(member, false, true).get(0));
    }

    @Override
    public ServiceOutcome<Boolean> deleteTeam(Team team)
    {
        if (team == null || store.team(team.getId()) == null)
        {
            return ServiceOutcomeImpl.error(notFound(team == null ? null : team.getId()), ErrorCollection.Reason.NOT_FOUND);
        }
        store.removeTeam(team.getId());
        eventPublisher.publish(new TeamDeletedEvent(team));
        return ServiceOutcomeImpl.ok(true);
    }

    private static String notFound(Integer teamId)
    {
        return "No team with id " + teamId;
    }
}
