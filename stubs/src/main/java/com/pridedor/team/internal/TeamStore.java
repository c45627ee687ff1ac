// Replacement for the team add-on's storage: the teams, roles, members, memberships and links of the seed data, in memory.
package com.pridedor.team.internal;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraTempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.link.TeamLink;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;
import com.pridedor.team.api.role.TeamRole;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jirahost.SeedData;
import jirahost.issues.Values;
import org.joda.time.LocalDate;

import static jirahost.SeedData.array;
import static jirahost.SeedData.text;

/**
 * Seed format, "teamRoles": [{"id", "name", "default"}]; "teams": [{"id", "name", "summary", "lead" (user key),
 * "members": [{"id", "user" (key) or "group", "memberships": [{"id", "role", "availability", "from", "to"}]}],
 * "links": [{"project" (key)}], "permissions": {"permission key": {"users": [keys], "groups": [names]}}}].
 * Membership dates (e.g. 2024-01-31, or -30d from today): "from" inclusive, "to" exclusive, either may be left out (open).
 */
public class TeamStore
{
    /** Bounds standing for an open start or end. */
    public static final LocalDate OPEN_START = new LocalDate(1900, 1, 1);
    public static final LocalDate OPEN_END = new LocalDate(9999, 12, 31);

    private final UserManager userManager;
    private final GroupManager groupManager;

    private final Map<Integer, TeamData> teams = new LinkedHashMap<Integer, TeamData>();
    private final Map<Integer, RoleData> roles = new LinkedHashMap<Integer, RoleData>();
    private final Map<Integer, MemberData> members = new LinkedHashMap<Integer, MemberData>();
    private final Map<Integer, MembershipData> memberships = new LinkedHashMap<Integer, MembershipData>();
    private final Map<Long, Integer> issueTeams = new LinkedHashMap<Long, Integer>();
    private int nextId = 1;

    public TeamStore(UserManager userManager, GroupManager groupManager)
    {
        this.userManager = userManager;
        this.groupManager = groupManager;
        for (JsonElement e : SeedData.array("teamRoles"))
        {
            JsonObject o = e.getAsJsonObject();
            RoleData role = new RoleData(o.get("id").getAsInt(), o.get("name").getAsString(), bool(o, "default"));
            roles.put(role.id, role);
            seen(role.id);
        }
        for (JsonElement e : SeedData.array("teams"))
        {
            loadTeam(e.getAsJsonObject());
        }
    }

    private void loadTeam(JsonObject o)
    {
        TeamData team = new TeamData(o.get("id").getAsInt(), o.get("name").getAsString(), text(o, "summary"), text(o, "lead"));
        teams.put(team.id, team);
        seen(team.id);
        for (JsonElement m : array(o, "members"))
        {
            JsonObject mo = m.getAsJsonObject();
            boolean group = mo.has("group");
            MemberData member = new MemberData(mo.get("id").getAsInt(), team.id,
                    group ? TeamMember.Type.GROUP : TeamMember.Type.USER, group ? text(mo, "group") : text(mo, "user"));
            members.put(member.id, member);
            seen(member.id);
            for (JsonElement s : array(mo, "memberships"))
            {
                JsonObject so = s.getAsJsonObject();
                MembershipData ms = new MembershipData(so.get("id").getAsInt(), member.id, team.id,
                        so.has("role") ? so.get("role").getAsInt() : defaultRole().id,
                        so.has("availability") ? so.get("availability").getAsInt() : 100, date(so, "from"), date(so, "to"));
                memberships.put(ms.id, ms);
                seen(ms.id);
            }
        }
        for (JsonElement l : array(o, "links"))
        {
            team.linkedProjectKeys.add(l.getAsJsonObject().get("project").getAsString());
        }
        JsonObject permissions = o.has("permissions") ? o.getAsJsonObject("permissions") : new JsonObject();
        for (Map.Entry<String, JsonElement> p : permissions.entrySet())
        {
            List<String> holders = new ArrayList<String>();
            for (JsonElement u : array(p.getValue().getAsJsonObject(), "users"))
            {
                holders.add("user:" + u.getAsString());
            }
            for (JsonElement g : array(p.getValue().getAsJsonObject(), "groups"))
            {
                holders.add("group:" + g.getAsString());
            }
            team.permissions.put(p.getKey(), holders);
        }
    }

    // ---------------------------------------------------------------- look-ups

    public synchronized List<TeamData> teams()
    {
        return new ArrayList<TeamData>(teams.values());
    }

    public synchronized TeamData team(Integer id)
    {
        return id == null ? null : teams.get(id);
    }

    public synchronized List<RoleData> roles()
    {
        return new ArrayList<RoleData>(roles.values());
    }

    public synchronized RoleData role(int id)
    {
        return roles.get(id);
    }

    public synchronized RoleData defaultRole()
    {
        for (RoleData role : roles.values())
        {
            if (role.isDefault)
            {
                return role;
            }
        }
        return roles.isEmpty() ? null : roles.values().iterator().next();
    }

    public synchronized MemberData member(int id)
    {
        return members.get(id);
    }

    public synchronized List<MemberData> members(int teamId)
    {
        List<MemberData> result = new ArrayList<MemberData>();
        for (MemberData m : members.values())
        {
            if (m.teamId == teamId)
            {
                result.add(m);
            }
        }
        return result;
    }

    public synchronized List<MemberData> allMembers()
    {
        return new ArrayList<MemberData>(members.values());
    }

    public synchronized List<MembershipData> memberships(int memberId)
    {
        List<MembershipData> result = new ArrayList<MembershipData>();
        for (MembershipData ms : memberships.values())
        {
            if (ms.memberId == memberId)
            {
                result.add(ms);
            }
        }
        return result;
    }

    /** The users a member row stands for: the user itself, or the group's users through the host. */
    public List<TempoUser> usersOf(MemberData member)
    {
        List<TempoUser> users = new ArrayList<TempoUser>();
        if (member.type == TeamMember.Type.USER)
        {
            users.add(tempoUser(member.name));
        }
        else
        {
            for (ApplicationUser u : groupManager.getUsersInGroup(member.name))
            {
                users.add(new JiraTempoUser(u));
            }
        }
        return users;
    }

    /** Whether the member row stands for the user (directly or through its group). */
    public boolean standsFor(MemberData member, TempoUser user)
    {
        if (user == null)
        {
            return false;
        }
        if (member.type == TeamMember.Type.USER)
        {
            return member.name.equals(user.getKey());
        }
        return groupManager.getGroupNamesForUser(user.getUsername()).contains(member.name);
    }

    /**
     * The member row as callers see it: a USER member, or a GROUP member followed, when expanding, by one
     * GROUP_USER member per user of the group (the row's id, the user's name and key).
     */
    public List<TeamMember> views(MemberData member, boolean expandGroups, boolean withGroupRow)
    {
        List<TeamMember> views = new ArrayList<TeamMember>();
        if (member.type == TeamMember.Type.USER)
        {
            TempoUser user = tempoUser(member.name);
            views.add(new MemberView(member.id, member.teamId, TeamMember.Type.USER, user.getUsername(), user.getKey()));
            return views;
        }
        if (withGroupRow)
        {
            views.add(new MemberView(member.id, member.teamId, TeamMember.Type.GROUP, member.name, null));
        }
        if (expandGroups)
        {
            for (TempoUser user : usersOf(member))
            {
                views.add(new MemberView(member.id, member.teamId, TeamMember.Type.GROUP_USER, user.getUsername(), user.getKey()));
            }
        }
        return views;
    }

    /** Whether one of the member row's memberships touches the range. */
    public boolean inRange(MemberData member, LocalDateRange range)
    {
        for (MembershipData ms : memberships(member.id))
        {
            if (ms.getDateRange().intersects(range))
            {
                return true;
            }
        }
        return false;
    }

    public TempoUser tempoUser(String key)
    {
        if (key == null)
        {
            return null;
        }
        ApplicationUser u = userManager.getUserByKey(key);
        return u != null ? new JiraTempoUser(u) : JiraTempoUser.unknown(key);
    }

    /** Whether the user holds the permission in the team: its lead, or named directly or through a group. */
    public boolean hasPermission(TeamData team, String permissionKey, TempoUser user)
    {
        if (user == null)
        {
            return false;
        }
        if (user.getKey().equals(team.leadKey))
        {
            return true;
        }
        List<String> holders = team.permissions.get(permissionKey);
        if (holders == null)
        {
            return false;
        }
        if (holders.contains("user:" + user.getKey()))
        {
            return true;
        }
        for (String group : groupManager.getGroupNamesForUser(user.getUsername()))
        {
            if (holders.contains("group:" + group))
            {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- changes

    public synchronized RoleData addRole(String name)
    {
        RoleData role = new RoleData(nextId++, name, false);
        roles.put(role.id, role);
        return role;
    }

    /** Removes a role; memberships holding it fall back to the default role. */
    public synchronized void removeRole(RoleData role)
    {
        roles.remove(role.id);
        RoleData fallback = defaultRole();
        for (MembershipData ms : memberships.values())
        {
            if (ms.roleId == role.id && fallback != null)
            {
                ms.roleId = fallback.id;
            }
        }
    }

    public synchronized MemberData addUserMember(int teamId, String userKey, Integer roleId, int availability, LocalDate from, LocalDate to)
    {
        MemberData member = new MemberData(nextId++, teamId, TeamMember.Type.USER, userKey);
        members.put(member.id, member);
        int role = roleId != null ? roleId : defaultRole().id;
        MembershipData ms = new MembershipData(nextId++, member.id, teamId, role, availability, from, to);
        memberships.put(ms.id, ms);
        return member;
    }

    /** Removes the team with its members, memberships and field values. */
    public synchronized void removeTeam(int teamId)
    {
        teams.remove(teamId);
        for (MemberData m : members(teamId))
        {
            members.remove(m.id);
            for (MembershipData ms : memberships(m.id))
            {
                memberships.remove(ms.id);
            }
        }
        issueTeams.values().removeIf(id -> id == teamId);
    }

    public synchronized void setIssueTeam(long issueId, int teamId)
    {
        issueTeams.put(issueId, teamId);
    }

    private void seen(int id)
    {
        nextId = Math.max(nextId, id + 1);
    }

    // ---------------------------------------------------------------- seed helpers

    private static boolean bool(JsonObject o, String key)
    {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static LocalDate date(JsonObject o, String key)
    {
        Date d = Values.date(text(o, key));
        return d == null ? null : new LocalDate(d);
    }

    // ---------------------------------------------------------------- the data

    public final class TeamData implements Team
    {
        public final int id;
        public final String name;
        public final String summary;
        public final String leadKey;
        public final List<String> linkedProjectKeys = new ArrayList<String>();
        public final Map<String, List<String>> permissions = new LinkedHashMap<String, List<String>>();

        TeamData(int id, String name, String summary, String leadKey)
        {
            this.id = id;
            this.name = name;
            this.summary = summary;
            this.leadKey = leadKey;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getSummary()
        {
            return summary;
        }

        @Override
        public TempoUser getTempoLead()
        {
            return tempoUser(leadKey);
        }
    }

    public final class RoleData implements TeamRole
    {
        public final int id;
        public final String name;
        public final boolean isDefault;

        RoleData(int id, String name, boolean isDefault)
        {
            this.id = id;
            this.name = name;
            this.isDefault = isDefault;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public boolean isDefault()
        {
            return isDefault;
        }
    }

    /** A member row: a user (name holds its key) or a group (name holds the group name). */
    public final class MemberData
    {
        public final int id;
        public final int teamId;
        public final TeamMember.Type type;
        public final String name;

        MemberData(int id, int teamId, TeamMember.Type type, String name)
        {
            this.id = id;
            this.teamId = teamId;
            this.type = type;
            this.name = name;
        }
    }

    public final class MembershipData implements TeamMembership
    {
        public final int id;
        public final int memberId;
        public final int teamId;
        volatile int roleId;
        public final int availability;
        public final LocalDate from;
        public final LocalDate to;

        MembershipData(int id, int memberId, int teamId, int roleId, int availability, LocalDate from, LocalDate to)
        {
            this.id = id;
            this.memberId = memberId;
            this.teamId = teamId;
            this.roleId = roleId;
            this.availability = availability;
            this.from = from;
            this.to = to;
        }

        @Override
        public int getTeamId()
        {
            return teamId;
        }

        @Override
        public TeamRole getTeamRole()
        {
            return role(roleId);
        }

        @Override
        public int getAvailability()
        {
            return availability;
        }

        @Override
        public LocalDate getFromDate()
        {
            return from;
        }

        @Override
        public LocalDate getToDate()
        {
            return to;
        }

        @Override
        public LocalDateRange getDateRange()
        {
            return LocalDateRange.withEndExclusive(from != null ? from : OPEN_START, to != null ? to : OPEN_END);
        }
    }

    /** A team member as the callers see it; GROUP_USER stands for a user through a group member row. */
    public static final class MemberView implements TeamMember
    {
        private final int id;
        private final int teamId;
        private final Type type;
        private final String memberName;
        private final String userKey;

        public MemberView(int id, int teamId, Type type, String memberName, String userKey)
        {
            this.id = id;
            this.teamId = teamId;
            this.type = type;
            this.memberName = memberName;
            this.userKey = userKey;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public int getTeamId()
        {
            return teamId;
        }

        @Override
        public Type getType()
        {
            return type;
        }

        @Override
        public String getMemberName()
        {
            return memberName;
        }

        @Override
        public String getUserKey()
        {
            return userKey;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof MemberView))
            {
                return false;
            }
            MemberView other = (MemberView) o;
            return id == other.id && type == other.type && String.valueOf(userKey).equals(String.valueOf(other.userKey))
                    && memberName.equals(other.memberName);
        }

        @Override
        public int hashCode()
        {
            return id * 31 + memberName.hashCode();
        }
    }
}
