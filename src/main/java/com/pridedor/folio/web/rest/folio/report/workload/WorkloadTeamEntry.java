/*
 * Sums a team's roles into one node, counting each user's capacity once even when the user holds
 * several roles. addRoleEntry merges roles by id while the report is built, and updateTotals must
 * run after all roles are in.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public class WorkloadTeamEntry extends WorkloadEntry {
    @XmlElement
    public Set<WorkloadRoleEntry> roles = Sets.newTreeSet();

    public void updateTotals(I18n i18n, String urlJql) {
        Map<String, ResourceCapacity> totalCapacityPerMember = Maps.newHashMap();

        for (WorkloadRoleEntry roleEntry : roles) {
            roleEntry.updateTotals(i18n, urlJql);
            // Only the first role, in name order, that lists a user supplies that user's capacity.
            Map<String, ResourceCapacity> roleEntryMaxCapacities = roleEntry.getMemberTotalCapacities();
            for (String userKey : roleEntryMaxCapacities.keySet()) {
                if (!totalCapacityPerMember.containsKey(userKey)) {
                    totalCapacityPerMember.put(userKey, roleEntryMaxCapacities.get(userKey));
                }
            }
            // Workload, unlike capacity, is summed over every role; e.g. one 40-hour user with 10
            // and 15 hours in two roles gives maxEffort 40, workload 25 and availability 15.
            this.workload = this.workload.add(roleEntry.workload);
            setIssueKeys(roleEntry);
        }

        BigDecimal totalMaxEffort = BigDecimal.ZERO;
        for (ResourceCapacity memberTotalCapacity : totalCapacityPerMember.values()) {
            totalMaxEffort = totalMaxEffort.add(memberTotalCapacity.inHours());
        }

        setMaxEffort(totalMaxEffort);
        // Availability here is plain capacity minus workload, and isOverload is left unset.
        setAvailability(totalMaxEffort.subtract(this.workload));
        buildUrl(urlJql);
    }

    public void addRoleEntry(WorkloadRoleEntry newEntry) {
        // A role whose id is already held has its members merged instead of a second entry being
        // added; a held entry with a null roleId throws NullPointerException at equals.
        WorkloadRoleEntry existingEntry = getWorkloadRoleEntry(newEntry.roleId);
        if (existingEntry == null) {
            roles.add(newEntry);
        } else {
            existingEntry.merge(newEntry);
        }
    }

    private WorkloadRoleEntry getWorkloadRoleEntry(Integer roleId) {
        for (WorkloadRoleEntry roleEntry : roles) {
            if (roleEntry.roleId.equals(roleId)) {
                return roleEntry;
            }
        }
        return null;
    }

}
