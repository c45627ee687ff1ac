/*
 * Accumulates planned seconds per user key in a map, so callers can list the users and read each
 * one's running total.
 */
package com.pridedor.jira.plan.core.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlanCollaborators {
    private Map<String, Long> collaboratorsMap = new HashMap<>(); // KEY to planned seconds

    public Set<String> getUsers() {
        return collaboratorsMap.keySet();
    }

    public Long getTotalPlannedForUser(String key) {
        Long totalPlanned = collaboratorsMap.get(key);

        // A key never added reports 0 instead of null.
        return totalPlanned == null ? 0 : totalPlanned;
    }

    /**
     * Adds to any existing total instead of replacing it: adding 3600 and then 1800 for one key
     * leaves 5400.
     */
    public void addUserPlannedInfo(String userKey, Long totalPlanned) {
        Long planned = 0L;
        if (this.collaboratorsMap.containsKey(userKey)) {
            planned = this.collaboratorsMap.get(userKey);
        }
        this.collaboratorsMap.put(userKey, planned + totalPlanned);
    }
}
