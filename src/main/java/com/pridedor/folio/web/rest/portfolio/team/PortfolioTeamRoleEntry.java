/*
 * Groups a portfolio's team members under one role, ignoring any member whose user key is already
 * present and keeping the list sorted by display name with the inherited COLLATOR.
 * addTeamMemberWithStats also recomputes the allocation-weighted average wage, merges the member's
 * resource load, and refreshes editability and teamMemberCount. addTeamMember only inserts and
 * re-sorts, so the wage, editability flag and count keep their earlier values, and the count stays
 * null if only this path is used. PortfolioTeamEntry reads getUsers to count distinct people
 * across roles.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.WageTerm;
import com.pridedor.folio.web.rest.folio.team.AbstractTeamRoleEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioTeamRoleEntry extends AbstractTeamRoleEntry
{
    @XmlElement
    private BigDecimal averageWage;
    @XmlElement
    private boolean canEdit;
    @XmlElement
    private List<PortfolioTeamMemberEntry> teamMembers = Lists.newArrayList();
    @XmlElement
    private Integer teamMemberCount;

    public BigDecimal getAverageWage()
    {
        return averageWage;
    }

    public List<PortfolioTeamMemberEntry> getTeamMembers()
    {
        return teamMembers;
    }

    public void addTeamMemberWithStats(PortfolioTeamMemberEntry teamMember)
    {
        // Duplicates by user key are ignored outright, so the member and its key must be non-null,
        // and every stored member needs a non-null key for the equals check in containsUser.
        if (!containsUser(teamMember.getMember().userKey))
        {
            teamMembers.add(teamMember);
            updateAverageWage();
            updateResourceLoad(teamMember.resourceLoad);
            // The list is re-sorted after each insert, so it is always in collated display-name
            // order.
            Collections.sort(teamMembers, new Comparator<PortfolioTeamMemberEntry>()
            {
                @Override
                public int compare(PortfolioTeamMemberEntry teamMemberEntry, PortfolioTeamMemberEntry otherTeamMemberEntry)
                {
                    return COLLATOR.compare(teamMemberEntry.getMember().displayName, otherTeamMemberEntry.getMember().displayName);
                }
            });
            updateEditability();
            // Set only on this path; with no stats-updating call the serialized count stays null.
            teamMemberCount = size();
        }
    }

    public void addTeamMember(PortfolioTeamMemberEntry teamMember)
    {
        if (!containsUser(teamMember.getMember().userKey))
        {
            teamMembers.add(teamMember);
            Collections.sort(teamMembers, new Comparator<PortfolioTeamMemberEntry>()
            {
                @Override
                public int compare(PortfolioTeamMemberEntry teamMemberEntry, PortfolioTeamMemberEntry otherTeamMemberEntry)
                {
                    return COLLATOR.compare(teamMemberEntry.getMember().displayName, otherTeamMemberEntry.getMember().displayName);
                }
            });
        }
    }

    public boolean isEditable()
    {
        // Vacuously true for a role with no members; false as soon as one member has a
        // non-editable assignation or no assignations at all.
        for (PortfolioTeamMemberEntry teamMember : getTeamMembers())
        {
            if (!teamMember.isEditable())
            {
                return false;
            }
        }
        return true;
    }

    public Integer size()
    {
        return teamMembers.size();
    }

    public Set<String> getUsers()
    {
        // A fresh set of user keys, so changing it does not affect the member list.
        return Sets.newHashSet(Iterables.transform(teamMembers, new Function<PortfolioTeamMemberEntry, String>()
        {
            @Override
            public String apply(PortfolioTeamMemberEntry teamMemberEntry)
            {
                return teamMemberEntry.getMember().userKey;
            }
        }));
    }

    private void updateEditability()
    {
        this.canEdit = isEditable();
    }

    private boolean containsUser(final String member)
    {
        // A linear scan that copies the matches into a list just to test whether there are any.
        return Lists.newArrayList(Iterables.filter(teamMembers, new Predicate<PortfolioTeamMemberEntry>()
        {
            @Override
            public boolean apply(PortfolioTeamMemberEntry teamMemberEntry)
            {
                return teamMemberEntry.getMember().userKey.equals(member);
            }
        })).size() > 0;
    }

    private void updateAverageWage()
    {
        List<WageTerm> wages = Lists.newArrayList();
        for (PortfolioTeamMemberEntry teamMemberEntry : teamMembers)
        {
            // Each member's average wage is weighted by total allocation capped at 100, e.g. a
            // member allocated 150 weighs as 100 and one allocated 50 weighs as 50.
            wages.add(WageTerm.asTerm(teamMemberEntry.getAverageWage(), MathUtils.min(MathUtils.HUNDRED, teamMemberEntry.getTotalAllocation())));
            // The hide flag is sticky once any member hides sensitive data.
            setHideSensibleData(isHideSensibleData() || teamMemberEntry.isHideSensibleData());
        }
        setAverageWage(MathUtils.weightedAverage(wages, 4));
    }

    private void setAverageWage(BigDecimal averageWage)
    {
        this.averageWage = averageWage;
    }
}
