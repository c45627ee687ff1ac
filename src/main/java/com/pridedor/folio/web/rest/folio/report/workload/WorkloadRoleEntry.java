/*
 * Groups the member workloads of one role and orders roles by name. updateTotals builds each
 * member's links and sums the members into the role.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.I18n;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public class WorkloadRoleEntry extends WorkloadEntry implements Comparable<WorkloadRoleEntry> {
    @XmlElement
    public Integer roleId;

    @XmlElement
    public Set<WorkloadMemberEntry> members = Sets.newTreeSet();

    public void updateTotals(I18n i18n, String urlJql) {
        for (WorkloadEntry member : members) {
            member.buildUrl(urlJql);
            aggregate(member);
        }
        buildUrl(urlJql);
    }

    /**
     * Maps user key to capacity; a user key repeated among members keeps the last one iterated.
     */
    public Map<String, ResourceCapacity> getMemberTotalCapacities() {
        Map<String, ResourceCapacity> result = Maps.newHashMap();
        for (WorkloadEntry member : members) {
            result.put(member.getUserKey(), member.totalMaxEffort);
        }
        return result;
    }

    /**
     * A member that compares equal to one already held is not added, so the existing entry wins.
     */
    public void merge(WorkloadRoleEntry newEntry) {
        this.members.addAll(newEntry.members);
    }

    @Override
    public int compareTo(WorkloadRoleEntry o) {
        return CollectionUtils.compareWithCollation(this.name, o.name);
    }

}
