/*
 * Holds one role's positions, kept sorted, and the statistics derived from them.
 * addTeamMembersWithStats appends positions through addTeamMembers, which re-sorts the whole list.
 * It then sums effort, counts members, merges resource loads and sets the average wage.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.PositionEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TeamMemberRoleEntry extends AbstractTeamRoleEntry {

    @XmlElement
    private List<PositionEntry> teamMembers = Lists.newArrayList();

    @XmlElement
    private BigDecimal averageWage;

    @XmlElement
    private int teamMemberCount = 0;

    public List<PositionEntry> getTeamMembers() {
        return teamMembers;
    }

    public void addTeamMembers(List<PositionEntry> teamMembers) {
        this.teamMembers.addAll(teamMembers);
        // Assigned positions come first, ordered by member display name through COLLATOR, with a
        // null name treated as empty. Unassigned positions follow, ordered by id. getMember() is
        // read only when both positions are assigned.
        Collections.sort(this.teamMembers, new Comparator<PositionEntry>() {
            @Override
            public int compare(PositionEntry teamMemberEntry, PositionEntry teamMemberEntry2) {
                if (!teamMemberEntry.getIsAssigned()) {
                    return teamMemberEntry2.getIsAssigned() ? 1 : teamMemberEntry.id.compareTo(teamMemberEntry2.id);
                }
                if (!teamMemberEntry2.getIsAssigned()) {
                    return teamMemberEntry.getIsAssigned() ? -1 : teamMemberEntry.id.compareTo(teamMemberEntry2.id);
                }
                String displayName1 = teamMemberEntry.getMember().displayName != null ?  teamMemberEntry.getMember().displayName : "";
                String displayName2 = teamMemberEntry2.getMember().displayName != null ?  teamMemberEntry2.getMember().displayName : "";
                return COLLATOR.compare(displayName1, displayName2);
            }
        });
    }

    public void addTeamMembersWithStats(List<PositionEntry> teamMembers) {
        addTeamMembers(teamMembers);
        // Effort is reset and summed over the argument only, while teamMemberCount below
        // accumulates across calls. Adding 2 and then 3 positions gives a count of 5, but the
        // effort and average wage come from the last 3 alone.
        this.totalEffort = BigDecimal.ZERO;
        List<ResourceLoadEntry> resourceLoadEntries = Lists.newArrayList();
        for (PositionEntry member : teamMembers) {
            this.totalEffort = this.totalEffort.add(member.computeTotalEffortFromWorkedHoursEntries());
            if (member.resourceLoad != null) resourceLoadEntries.add(member.resourceLoad);
            // The flag is OR-ed, so any position with the flag set sets it for the role, and it
            // stays set.
            setHideSensibleData(isHideSensibleData() || member.isHideSensibleData());
        }
        if (this.resourceLoad != null) this.resourceLoad.merge(resourceLoadEntries);
        setTotalEffort(this.totalEffort);
        this.teamMemberCount += teamMembers.size();
        this.setAverageWage(PositionEntry.computeAverageWage(teamMembers));
    }

    /**
     * Unlike TeamEntry.setAverageWage, a null value here overwrites the stored wage.
     */
    public void setAverageWage(final BigDecimal averageWage) {
        this.averageWage = averageWage;
    }

    public int getTeamMemberCount() {
        return teamMemberCount;
    }

    public BigDecimal getAverageWage() {
        return this.averageWage;
    }
}
