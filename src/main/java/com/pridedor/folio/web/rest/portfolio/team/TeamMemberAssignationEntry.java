/*
 * Holds one user's assignment to a folio position: folio details, role, current and past wages,
 * allocation periods, worked hours, resource load and the editable and active flags.
 * addAllocations appends periods and rederives currentStartDate from the first allocation marked
 * current. PortfolioTeamMemberEntry reads the hours, the current wage and allocation, and the
 * planned effort taken from resourceLoad.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TeamMemberAssignationEntry extends RestTemplate
{
    @XmlElement
    public Long positionId;
    @XmlElement
    public Long folioId;
    @XmlElement
    public String folioName;
    @XmlElement
    public String folioStatus;

    @XmlElement
    public String role;
    @XmlElement
    public String currentStartDate;
    @XmlElement
    public String deallocationDate;
    @XmlElement
    public ResourceLoadEntry resourceLoad;

    @XmlElement
    private WageEntry currentWage;
    /**
     * Starts empty and is only appended to; nothing here removes entries or sets currentWage from
     * this list.
     */
    @XmlElement
    private List<WageEntry> wages = Lists.newArrayList();
    @XmlElement
    private List<AllocationEntry> allocations = Lists.newArrayList();
    @XmlElement
    private BigDecimal totalWorkedHours;
    @XmlElement
    private BigDecimal totalOtWorkedHours;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public boolean active;

    public void setCurrentWage(WageEntry currentWage)
    {
        this.currentWage = currentWage;
    }

    public void addWages(List<WageEntry> wageEntries)
    {
        wages.addAll(wageEntries);
    }

    public void addAllocations(List<AllocationEntry> allocationEntries)
    {
        allocations.addAll(allocationEntries);
        AllocationEntry currentAllocation = getCurrentAllocation();
        // Recomputed on every call from the whole list, so a later batch can change it only if it
        // adds the first current allocation; with no current allocation it is null.
        this.currentStartDate = currentAllocation != null ? currentAllocation.startDate : null;
    }

    public void setTotalWorkedHours(BigDecimal totalWorkedHours)
    {
        this.totalWorkedHours = totalWorkedHours;
    }

    public void setTotalOtWorkedHours(BigDecimal totalOtWorkedHours)
    {
        this.totalOtWorkedHours = totalOtWorkedHours;
    }

    public BigDecimal getTotalWorkedHours()
    {
        return totalWorkedHours;
    }

    public BigDecimal getTotalOtWorkedHours()
    {
        return totalOtWorkedHours;
    }

    public WageEntry getCurrentWage()
    {
        return currentWage;
    }

    public boolean isActive()
    {
        return active;
    }

    public BigDecimal getPlannedEffort()
    {
        // Planned effort is the resource load's available hours, so resourceLoad must be set
        // before this is called, which summing effort in PortfolioTeamMemberEntry does for every
        // assignation.
        return resourceLoad.getAvailableHours();
    }

    public AllocationEntry getCurrentAllocation()
    {
        for (AllocationEntry allocation : allocations)
        {
            // The first current allocation in insertion order wins if several are marked current.
            if (allocation.isCurrent)
            {
                return allocation;
            }
        }
        return null;
    }
}
