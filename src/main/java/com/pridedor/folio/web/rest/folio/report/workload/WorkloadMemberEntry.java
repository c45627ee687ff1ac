/*
 * Orders member workload nodes by user display name through CollectionUtils.compareWithCollation,
 * which fixes the order within a role's member set.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.pridedor.folio.util.CollectionUtils;

public class WorkloadMemberEntry extends WorkloadEntry implements Comparable<WorkloadMemberEntry> {

    @Override
    public int compareTo(WorkloadMemberEntry o) {
        return CollectionUtils.compareWithCollation(this.user.displayName, o.user.displayName);
    }
}
