/*
 * Serializes a team to XML and rolls up statistics from its member roles.
 * setTeamMemberRolesWithStats stores the given roles in a sorted set and derives the member count,
 * total effort, role count, average wage, hide flag and merged resource load from them, and the
 * getters then return those values. The statistic fields are null until that method or a setter
 * assigns them.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.PositionEntry;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class TeamEntry extends AbstractTeamEntry {

    @XmlElement
    public Long folioId;

    @XmlElement
    public boolean canEdit;

    @XmlElement
    private SortedSet<TeamMemberRoleEntry> teamMemberRoles = new TreeSet<>();

    @XmlElement
    public ScopeLoadEntry scopeLoad;

    // Statistics:

    @XmlElement
    protected Integer teamMemberCount;

    @XmlElement
    private BigDecimal totalEffort;

    @XmlElement
    private BigDecimal averageWage;

    @XmlElement
    private Integer roleCount;

    @XmlTransient
    private String[][] oldPaths;

    public Set<TeamMemberRoleEntry> getTeamMemberRoles() {
        return teamMemberRoles;
    }

    public void addTeamMemberRoles(Set<TeamMemberRoleEntry> teamMemberRoles) {
        this.teamMemberRoles.addAll(teamMemberRoles);
    }

    /**
     * Count and effort are summed only over the argument, and roleCount is the argument's size.
     * For example, roles with counts 3 and 2 and efforts 10 and 5.5 give 5 members and 15.5
     * effort. The average wage is instead computed over every role held, including roles added
     * earlier. The hide flag is OR-ed, so once it is true it stays true.
     */
    public void setTeamMemberRolesWithStats(final Set<TeamMemberRoleEntry> teamMemberRoles) {
        this.teamMemberCount = 0;
        BigDecimal aggregatedEffort = BigDecimal.ZERO;
        this.teamMemberRoles.addAll(teamMemberRoles);
        List<ResourceLoadEntry> resourceLoadEntries = Lists.newArrayList();
        for (TeamMemberRoleEntry role : teamMemberRoles) {
            aggregatedEffort = aggregatedEffort.add(role.getTotalEffort());
            this.teamMemberCount += role.getTeamMemberCount();
            if (role.resourceLoad != null) resourceLoadEntries.add(role.resourceLoad);
            setHideSensibleData(isHideSensibleData() || role.isHideSensibleData());
        }
        // Role loads are merged only when this team already has its own load object, and roles
        // without a load are skipped.
        if (this.resourceLoad != null) this.resourceLoad.merge(resourceLoadEntries);
        setTotalEffort(aggregatedEffort);
        this.roleCount = teamMemberRoles.size();
        this.setAverageWage(PositionEntry.computeAverageWage(getTeamMembers()));
    }

    public BigDecimal getAverageWage() {
        return this.averageWage;
    }

    /**
     * A null argument is ignored and the previous value is kept, and setTotalEffort does the same.
     */
    public void setAverageWage(BigDecimal averageWage) {
        if (averageWage != null) {
            this.averageWage = averageWage;
        }
    }

    public void setTotalEffort(BigDecimal totalEffort) {
        if (totalEffort != null) {
            this.totalEffort = totalEffort;
        }
    }

    public BigDecimal getTotalEffort() {
        return totalEffort;
    }

    private List<PositionEntry> getTeamMembers() {
        List<PositionEntry> allTeamMembers = Lists.newArrayList();
        for (TeamMemberRoleEntry teamMemberRole : this.teamMemberRoles) {
            allTeamMembers.addAll(teamMemberRole.getTeamMembers());
        }
        return allTeamMembers;
    }

    public Integer getRoleCount() {
        return roleCount;
    }

    public Integer getTeamMemberCount() {
        return teamMemberCount;
    }
}
