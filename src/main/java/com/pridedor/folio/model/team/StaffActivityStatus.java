/*
 * Immutable pair of active and inactive staff counts whose total is their sum, so 4 active and 1
 * inactive give 5.
 */
package com.pridedor.folio.model.team;

public class StaffActivityStatus {
    private int activeCount = 0;
    private int inactiveCount = 0;

    public StaffActivityStatus(int activeCount, int inactiveCount) {
        this.activeCount = activeCount;
        this.inactiveCount = inactiveCount;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getInactiveCount() {
        return inactiveCount;
    }

    public int getTotalCount() {
        return activeCount + inactiveCount;
    }
}
