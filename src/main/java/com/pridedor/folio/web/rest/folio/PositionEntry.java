/*
 * Serializable view of one position: its member, efforts, wages, allocations, worked hours and
 * scheduling details. setMember derives isAssigned, setWages pushes the current wage into the
 * inherited amount, and setAllEfforts fills effort, overtime and total. computeAverageWage
 * combines the current wage and current allocation of every assigned position into a weighted
 * average. totalEffort is shared by setAllEfforts and computeTotalEffortFromWorkedHoursEntries, so
 * the latter sums worked hours only when no efforts were set.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.format.EffortFormat;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.WageTerm;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Display a folio position with all details.<br>
 */
@XmlRootElement
public class PositionEntry extends ExpenditureEntry {

    @XmlElement
    public OTRuleEntry otRule;

    @XmlElement
    public WorkloadSchemeEntry workloadScheme;

    @XmlElement
    public HolidaySchemeEntry holidayScheme;

    @XmlElement
    public String effectiveDate;

    @XmlElement
    public String endDate;

    @XmlElement
    public String displayDetailedEffort;

    @XmlElement
    public Boolean isSynchedWithJIRA;

    @XmlElement
    public Boolean isApplyingUserRates;

    @XmlElement
    public String[] associatedMember;

    @XmlElement
    public ResourceLoadEntry resourceLoad;

    @XmlElement
    public Boolean isInactive;

    @XmlElement
    public Boolean isInTeam;

    @XmlElement
    public ExternalTeamEntry externalTeam;
    
    @XmlElement
    public Integer externalTeamMemberId;

    /**
     * Not serialized; it only marks the entry in memory.
     */
    @XmlTransient
    public boolean fromImport;

    @XmlElement
    private UserEntry member;

    @XmlElement
    private BigDecimal effort;

    @XmlElement
    private BigDecimal otEffort;

    @XmlElement
    private BigDecimal totalEffort;

    /**
     * Set only by setMember and null until it is called.
     */
    @XmlElement
    private Boolean isAssigned;

    @XmlElement
    private Boolean isOverCapacity;

    @XmlElement
    private BigDecimal overhead;

    @XmlElement
    private List<WageEntry> wages;

    @XmlElement
    private List<WorkedHoursEntry> workedHours = Lists.newArrayList();

    @XmlElement
    private List<AllocationEntry> allocations = Lists.newArrayList();

    @XmlElement
    private Boolean hideSensibleData;

    /**
     * Not serialized; it only carries the rule id in memory.
     */
    @XmlTransient
    public Long otRuleId;

    /**
     * No-argument constructor for subclasses and reflective deserialization.
     */
    protected PositionEntry() {
    }

    public PositionEntry(I18n i18n) {
        super(i18n);
    }

    public List<WageEntry> getWages() {
        return wages;
    }

    public void setWages(List<WageEntry> wages) {
        this.wages = wages;
        // The first wage flagged current is passed to setAmount with 4; without one, or when its
        // wage is null because it is hidden, the amount is left unchanged.
        WageEntry currentWage = getCurrentWage();
        if (currentWage != null && currentWage.getWage() != null) {
            setAmount(currentWage.getWage(), 4);
        }
    }

    public void setWorkedHours(List<WorkedHoursEntry> workedHours) {
        this.workedHours = workedHours;
    }

    public List<WorkedHoursEntry> getWorkedHours() {
        return workedHours;
    }

    public boolean assigned() {
        // Same test as setMember, so a member whose key is the literal "unassigned" counts as no
        // member.
        return member != null && member.userKey != null && !member.userKey.equals("unassigned");
    }

    public BigDecimal getEffort() {
        return effort;
    }

    public BigDecimal getOtEffort() {
        return otEffort;
    }

    public String getDisplayEffort() {
        // Without i18n the effort is printed with toPlainString, so effort must already be set.
        return i18n != null ? EffortFormat.formatEffort(i18n, effort) : effort.toPlainString();
    }

    public void setAllEfforts(BigDecimal effort, BigDecimal otEffortInHours) {
        this.effort = effort;
        this.totalEffort = this.effort;
        // Example: effort 8 and overtime 2 give total 10; overtime null or 0 gives total 8 and
        // leaves otEffort at its previous value.
        if (otEffortInHours != null && otEffortInHours.compareTo(BigDecimal.ZERO) > 0) {
            this.otEffort = otEffortInHours;
            this.totalEffort = this.totalEffort.add(this.otEffort);
        }
    }

    public void setOverhead(BigDecimal overhead) {
        this.overhead = overhead;
    }

    public BigDecimal computeTotalEffortFromWorkedHoursEntries() {
        // The sum is computed only while totalEffort is null and then kept. Example: worked hours
        // (6, 1) and (4, 0) give 11, and an empty list gives 0.
        if (totalEffort == null) {
            totalEffort = BigDecimal.ZERO;
            for (WorkedHoursEntry workedHoursEntry : workedHours) {
                totalEffort = totalEffort.add(workedHoursEntry.getEffort()).add(workedHoursEntry.getOtEffort());
            }
        }
        return totalEffort;
    }

    public static BigDecimal computeAverageWage(List<PositionEntry> positions) {
        List<WageEntry> wageEntries = Lists.newArrayList();
        List<AllocationEntry> allocationEntries = Lists.newArrayList();
        for (PositionEntry teamMember : positions) {
            // isAssigned is unboxed here, so setMember must have been called on every position
            // first.
            if (teamMember.isAssigned) {
                // The two lists stay parallel: index i of each comes from the same position, and
                // either element may be null.
                wageEntries.add(teamMember.getCurrentWage());
                allocationEntries.add(teamMember.getCurrentAllocation());
            }
        }
        return MathUtils.weightedAverage(WageTerm.wageWeightedByAllocationEntriesTerms(wageEntries, allocationEntries), 4);
    }

    public List<AllocationEntry> getAllocations() {
        return allocations;
    }

    public void setAllocations(List<AllocationEntry> allocations) {
        this.allocations = allocations;
    }

    public void setMember(UserEntry member) {
        this.member = member;
        this.isAssigned = member != null && member.userKey != null && !member.userKey.equals("unassigned");
    }

    public UserEntry getMember() {
        return member;
    }

    public Boolean getIsAssigned() {
        return isAssigned;
    }

    public Boolean getIsOverCapacity() {
        return isOverCapacity;
    }

    public void setIsOverCapacity(Boolean isOverCapacity) {
        this.isOverCapacity = isOverCapacity;
    }

    private AllocationEntry getCurrentAllocation() {
        // Returns the first allocation marked current, or null when there is none.
        for (AllocationEntry allocation : allocations) {
            if (allocation.isCurrent) {
                return allocation;
            }
        }
        return null;
    }

    private WageEntry getCurrentWage() {
        if (wages != null) {
          for (WageEntry wage : wages) {
              // Boolean.TRUE.equals treats a null flag as not current; null wages also yield null.
              if (Boolean.TRUE.equals(wage.isCurrent)) {
                  return wage;
              }
          }
        }
        return null;
    }

    public boolean isHideSensibleData() {
        // Null counts as false.
        return hideSensibleData == null ? false : hideSensibleData;
    }

    public void setHideSensibleData(Boolean hideSensibleData) {
        this.hideSensibleData = hideSensibleData;
    }
}
