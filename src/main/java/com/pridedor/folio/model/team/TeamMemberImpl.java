/*
 * Plain TeamMember value holding the member id, team id, type, member name, user key and group
 * names.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.team.api.member.TeamMember;

import java.util.List;

public class TeamMemberImpl implements TeamMember {
    private int id;
    private int teamId;
    private Type type;
    private String memberName;
    private String userKey;
    private List<String> groupNames;

    public TeamMemberImpl(int id, int teamId, Type type, String memberName, String userKey, List<String> groupNames) {
        this.id = id;
        this.teamId = teamId;
        this.type = type;
        this.memberName = memberName;
        this.userKey = userKey;
        // The group list is copied, so later changes to the caller's list do not show here; a null
        // list stays null.
        if (groupNames != null) {
            this.groupNames = Lists.newArrayList(groupNames);
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getMemberName() {
        return memberName;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    @Override
    public String getUserKey() {
        return userKey;
    }

    @Override
    public int getTeamId() {
        return teamId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TeamMemberImpl)) return false;

        TeamMemberImpl that = (TeamMemberImpl) o;

        if (!memberName.equals(that.memberName)) return false;
        if (teamId != that.teamId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return memberName.hashCode();
    }
}
