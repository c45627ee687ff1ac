/*
 * Unchecked exception reporting that a new allocation conflicts with an existing one, and it
 * carries that existing allocation.
 */
package com.pridedor.folio.model.member;

public class AllocationAlreadyExistsException extends RuntimeException {

    private Allocation conflictingAllocation;

    public AllocationAlreadyExistsException(Allocation existingAllocation) {
        // The message embeds Allocation.toString, which shows the period and percentage.
        super("New allocation conflicts with existing allocation: " + existingAllocation);
        this.conflictingAllocation = existingAllocation;
    }

    public Allocation getConflictingAllocation() {
        return conflictingAllocation;
    }
}
