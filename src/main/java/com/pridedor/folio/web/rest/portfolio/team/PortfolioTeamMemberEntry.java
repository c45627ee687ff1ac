/*
 * Aggregates one user's assignations across folios into the figures shown for a portfolio team
 * member: worked, overtime and planned hours, overhead, allocation-weighted average wage, total
 * allocation, merged resource load, editability and a joined role list. Each addAssignations call
 * appends to the list and then refreshes the derived values. Effort, wage and allocation figures
 * are recomputed from the whole list, while resource load and roles are merged in from only the
 * newly added entries. setMember also derives isAssigned, and getResourceCapacity needs both a
 * member and a resource load to be present.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.EffortUtils;
import com.pridedor.folio.util.math.AllocationTerm;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.WageTerm;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class PortfolioTeamMemberEntry
{
    @XmlElement
    public Long id;
    @XmlElement
    private UserEntry member;
    @XmlElement
    private BigDecimal averageWage;
    @XmlElement
    private BigDecimal totalWorkedHours;
    @XmlElement
    private BigDecimal totalOtWorkedHours;
    @XmlElement
    private BigDecimal totalPlannedEffort;
    @XmlElement
    private BigDecimal overhead;
    @XmlElement
    private BigDecimal totalAllocation;
    @XmlElement
    public ResourceLoadEntry resourceLoad;
    @XmlElement
    private List<TeamMemberAssignationEntry> assignations;
    @XmlElement
    private boolean canEdit;
    @XmlElement
    private String displayRoles;
    @XmlElement
    private List<PortfolioAllocationEntry> allocations;
    @XmlElement
    private boolean isAssigned;
    @XmlElement
    private Boolean hideSensibleData;
    /**
     * Not serialized; kept in collator order with duplicates collapsed, and used only to build
     * displayRoles.
     */
    @XmlTransient
    private SortedSet<String> roles = Sets.newTreeSet(CollectionUtils.COLLATOR);


    public BigDecimal getAverageWage()
    {
        return averageWage;
    }

    public void setAverageWage(BigDecimal averageWage)
    {
        this.averageWage = averageWage;
    }

    public void addAssignations(TeamMemberAssignationEntry... teamMemberAssignationEntries)
    {
        addAssignations(Lists.newArrayList(teamMemberAssignationEntries));
    }

    public void addAssignations(List<TeamMemberAssignationEntry> teamMemberAssignationEntries)
    {
        // Created lazily; while it is null, isEditable reports false and the effort and wage
        // updates leave their sums untouched.
        if (assignations == null)
        {
            assignations = Lists.newArrayList();
        }
        assignations.addAll(teamMemberAssignationEntries);

        // The effort and wage steps reread every assignation, so they must run after the addAll
        // above. The resource load and role steps receive only the new batch and add it to what is
        // already held.
        updateEffortNumbers();
        updateWageAndAllocationNumbers();
        updateResourceLoad(teamMemberAssignationEntries);
        updateEditability();
        updateRoles(teamMemberAssignationEntries);
    }

    private void updateRoles(List<TeamMemberAssignationEntry> teamMemberAssignationEntries)
    {
        for (TeamMemberAssignationEntry teamMemberAssignationEntry : teamMemberAssignationEntries)
        {
            roles.add(teamMemberAssignationEntry.role);
        }
        updateDisplayRoles();
    }

    private void updateDisplayRoles()
    {
        // Joins the roles in collator order with ", ", e.g. roles {Tester, Developer} become
        // "Developer, Tester".
        StringBuilder displayRoles = new StringBuilder();
        for (Iterator<String> iterator = roles.iterator(); iterator.hasNext();)
        {
            String aRole = iterator.next();
            displayRoles.append(aRole);
            if (iterator.hasNext())
            {
                displayRoles.append(", ");
            }
        }
        this.displayRoles = displayRoles.toString();
    }

    private void updateEditability()
    {
        this.canEdit = isEditable();
    }

    public boolean isEditable()
    {
        // A member with no assignations is not editable, whereas an empty role entry counts as
        // editable.
        if (assignations == null)
        {
            return false;
        }
        for (TeamMemberAssignationEntry assignation : assignations)
        {
            if (!assignation.canEdit)
            {
                return false;
            }
        }
        return true;
    }

    private void updateResourceLoad(List<TeamMemberAssignationEntry> teamMemberAssignationEntries)
    {
        if (resourceLoad == null)
        {
            // Created before the empty-batch return, so after any addAssignations call
            // resourceLoad is non-null, which getResourceCapacity relies on.
            resourceLoad = ResourceLoadEntry.empty();
        }
        if (teamMemberAssignationEntries == null || teamMemberAssignationEntries.isEmpty())
        {
            return;
        }

        List<ResourceLoadEntry> resourceLoadEntries = Lists.newArrayList();
        for (TeamMemberAssignationEntry teamMemberAssignationEntry : teamMemberAssignationEntries)
        {
            // Assignations with no load are skipped instead of being merged.
            if (teamMemberAssignationEntry.resourceLoad != null)
            {
                resourceLoadEntries.add(teamMemberAssignationEntry.resourceLoad);
            }
        }
        resourceLoad.merge(resourceLoadEntries);
    }

    public void setAllocations(List<PortfolioAllocationEntry> allocations)
    {
        this.allocations = allocations;
    }

    private void updateWageAndAllocationNumbers()
    {
        if (assignations != null)
        {
            List<WageEntry> wageEntries = Lists.newArrayList();
            List<AllocationEntry> allocationEntries = Lists.newArrayList();

            for (TeamMemberAssignationEntry assignation : assignations)
            {
                // Only active assignations feed wage and allocation figures; inactive ones still
                // count toward hours and roles.
                if (assignation.isActive()){
                    wageEntries.add(assignation.getCurrentWage());
                    allocationEntries.add(assignation.getCurrentAllocation());
                    // An active assignation must have a current wage, since it is dereferenced
                    // here; the hide flag is sticky once true.
                    setHideSensibleData(isHideSensibleData() || assignation.getCurrentWage().isHideSensibleData());
                }
            }
            // Pairs each active assignation's current wage with its current allocation, so wages
            // on larger allocations weigh more in the average.
            List<WageTerm> wageTerms = WageTerm.wageWeightedByAllocationEntriesTerms(wageEntries, allocationEntries);
            setAverageWage(MathUtils.weightedAverage(wageTerms, 4));
            // A plain sum of allocation percentages that may exceed 100, e.g. 60 and 50 give 110;
            // role entries cap this at 100 when they weight wages.
            setTotalAllocation(MathUtils.sumOf(AllocationTerm.percentageTermsOfAllocationEntries(allocationEntries)));
        }
    }

    private void setTotalAllocation(BigDecimal totalAllocation)
    {
        this.totalAllocation = totalAllocation;
    }

    private void updateEffortNumbers()
    {
        // Reset to zero first because the loop reads the full list each call, so running it again
        // does not count any assignation twice; null values are skipped.
        totalWorkedHours = BigDecimal.ZERO;
        totalOtWorkedHours = BigDecimal.ZERO;
        totalPlannedEffort = BigDecimal.ZERO;
        if (assignations != null)
        {
            for (TeamMemberAssignationEntry assignation : assignations)
            {
                if (assignation.getTotalWorkedHours() != null)
                {
                    totalWorkedHours = totalWorkedHours.add(assignation.getTotalWorkedHours());
                }
                if (assignation.getTotalOtWorkedHours() != null)
                {
                    totalOtWorkedHours = totalOtWorkedHours.add(assignation.getTotalOtWorkedHours());
                }
                if (assignation.getPlannedEffort() != null)
                {
                    totalPlannedEffort = totalPlannedEffort.add(assignation.getPlannedEffort());
                }
            }
            // Actual effort is worked plus overtime hours, e.g. 10 and 2 give 12, compared against
            // planned effort and rounded half-up to two decimals; overhead stays unset while there
            // are no assignations.
            overhead = EffortUtils.computeOverhead(totalPlannedEffort, totalWorkedHours.add(totalOtWorkedHours)).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    public BigDecimal getOverhead()
    {
        return overhead;
    }

    public BigDecimal getTotalWorkedHours()
    {
        return totalWorkedHours;
    }

    public List<TeamMemberAssignationEntry> getAssignations()
    {
        return assignations;
    }

    public String getDisplayRoles()
    {
        return displayRoles;
    }

    public BigDecimal getTotalAllocation()
    {
        return totalAllocation;
    }

    public ResourceCapacity getResourceCapacity()
    {
        // Throws if no assignations were ever added, because resourceLoad is still null, or if no
        // member was set.
        return resourceLoad.getResourceCapacity(member.userKey);
    }

    /**
     * Null if setAllocations was never called (only the timeline sets them).
     */
    public List<PortfolioAllocationEntry> getAllocations()
    {
        return allocations == null ? null : Collections.unmodifiableList(allocations);
    }

    public void setMember(UserEntry member)
    {
        this.member = member;
        // False for a null member, a null key or the literal key "unassigned", and true for any
        // other key.
        this.isAssigned = member != null && member.userKey != null && !member.userKey.equals("unassigned");
    }

    public UserEntry getMember()
    {
        return member;
    }

    public boolean isHideSensibleData()
    {
        // A null flag, its state before any setter runs, reads as not hidden.
        return hideSensibleData == null ? false : hideSensibleData.booleanValue();
    }

    public void setHideSensibleData(Boolean hideSensibleData)
    {
        this.hideSensibleData = hideSensibleData;
    }
}
