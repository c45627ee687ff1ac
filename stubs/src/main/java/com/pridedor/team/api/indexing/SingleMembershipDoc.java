// Replacement for the team add-on's SingleMembershipDoc: one user's membership, as the user index stores it.
package com.pridedor.team.api.indexing;

import org.joda.time.LocalDate;

public class SingleMembershipDoc
{
    private final String uniqueKey;
    private final String userKey;
    private final Integer teamId;
    private final String teamName;
    private final Integer teamRoleId;
    private final String teamRoleName;
    private final Integer membershipId;
    private final LocalDate fromDate;
    private final LocalDate toDate;

    public SingleMembershipDoc(String userKey, Integer teamId, String teamName, Integer teamRoleId, String teamRoleName,
            Integer membershipId, LocalDate fromDate, LocalDate toDate)
    {
        this.uniqueKey = membershipId + "_" + userKey;
        this.userKey = userKey;
        this.teamId = teamId;
        this.teamName = teamName;
        this.teamRoleId = teamRoleId;
        this.teamRoleName = teamRoleName;
        this.membershipId = membershipId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getUniqueKey()
    {
        return uniqueKey;
    }

    public String getUserKey()
    {
        return userKey;
    }

    public Integer getTeamId()
    {
        return teamId;
    }

    public String getTeamName()
    {
        return teamName;
    }

    public Integer getTeamRoleId()
    {
        return teamRoleId;
    }

    public String getTeamRoleName()
    {
        return teamRoleName;
    }

    public Integer getMembershipId()
    {
        return membershipId;
    }

    public LocalDate getFromDate()
    {
        return fromDate;
    }

    public LocalDate getToDate()
    {
        return toDate;
    }
}
