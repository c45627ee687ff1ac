/*
 * Builds the portfolio-level team view by filing each member under one role entry per given role,
 * where a role entry is looked up by id and created on first use. addTeamMemberWithStats sends the
 * member through each role's stats-updating path and then recomputes, across all roles, the
 * distinct member count, the sensitive-data flag and editability. addTeamMember only files the
 * member, so those three values are left as they were. The average wage starts at zero and changes
 * only through setAverageWage.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.google.common.collect.Sets;
import com.pridedor.folio.web.rest.folio.team.AbstractTeamEntry;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioTeamEntry extends AbstractTeamEntry
{
    @XmlElement
    public Long portfolioId;
    @XmlElement
    private BigDecimal averageWage;
    @XmlElement
    private int teamMemberCount;
    @XmlElement
    private boolean canEdit = true;
    /**
     * A TreeSet with no comparator, so role entries are kept in their natural ordering and must be
     * Comparable.
     */
    @XmlElement
    private SortedSet<PortfolioTeamRoleEntry> teamMemberRoles = Sets.newTreeSet();


    public PortfolioTeamEntry(Long portfolioId)
    {
        this.portfolioId = portfolioId;
        setAverageWage(BigDecimal.ZERO);
    }

    public void addTeamMemberWithStats(PortfolioTeamMemberEntry teamMemberEntry, TeamRole... teamRoles)
    {
        // A member given several roles is added to each matching role entry, so one person can
        // appear under more than one role.
        for (TeamRole memberRole : Arrays.asList(teamRoles))
        {
            PortfolioTeamRoleEntry teamRole = getTeamRole(memberRole);
            if (teamRole == null)
            {
                teamRole = createTeamRole(memberRole);
                teamMemberRoles.add(teamRole);
            }
            teamRole.addTeamMemberWithStats(teamMemberEntry);
        }
        // Runs after the roles loop so the count sees every role the member just joined.
        updateTeamMemberCount();
        updateEditability();
    }

    public void addTeamMember(PortfolioTeamMemberEntry teamMemberEntry, TeamRole... teamRoles)
    {
        for (TeamRole memberRole : Arrays.asList(teamRoles))
        {
            PortfolioTeamRoleEntry teamRole = getTeamRole(memberRole);
            if (teamRole == null)
            {
                teamRole = createTeamRole(memberRole);
                teamMemberRoles.add(teamRole);
            }
            teamRole.addTeamMember(teamMemberEntry);
        }
    }

    public Integer getTeamMemberCount()
    {
        return teamMemberCount;
    }

    public Set<PortfolioTeamRoleEntry> getTeamRoles()
    {
        return Collections.unmodifiableSet(teamMemberRoles);
    }

    private void updateEditability()
    {
        this.canEdit = isEditable();
    }

    private boolean isEditable()
    {
        for (PortfolioTeamRoleEntry teamMemberRole : teamMemberRoles)
        {
            if (!teamMemberRole.isEditable())
            {
                return false;
            }
        }
        return true;
    }

    private PortfolioTeamRoleEntry getTeamRole(TeamRole memberRole)
    {
        for (PortfolioTeamRoleEntry teamRole : teamMemberRoles)
        {
            // Linear match on the stored role id, so every stored role entry needs a non-null id
            // for equals to be called on it.
            if (teamRole.id.equals(memberRole.getId()))
            {
                return teamRole;
            }
        }
        return null;
    }

    private PortfolioTeamRoleEntry createTeamRole(TeamRole memberRole)
    {
        PortfolioTeamRoleEntry teamRole = new PortfolioTeamRoleEntry();
        teamRole.id = memberRole.getId();
        teamRole.name = memberRole.getName();
        return teamRole;
    }

    public void setAverageWage(BigDecimal averageWage)
    {
        this.averageWage = averageWage;
    }

    private void updateTeamMemberCount()
    {
        Set<String> users = Sets.newHashSet();
        for (PortfolioTeamRoleEntry teamMemberRole : teamMemberRoles)
        {
            // User keys are gathered in a set so a person in several roles counts once, e.g. Alice
            // in Dev and QA plus Bob in Dev gives a count of 2.
            users.addAll(teamMemberRole.getUsers());
            // The flag is ORed with its current value, so once any role hides sensitive data it
            // stays hidden for the whole team.
            setHideSensibleData(isHideSensibleData() || teamMemberRole.isHideSensibleData());
        }
        teamMemberCount = users.size();
    }

    public BigDecimal getAverageWage()
    {
        return averageWage;
    }
}
