package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.util.List;

/**
 *
 * Manage allocations
 */
public interface AllocationService {

    /**
     * Message keys, not literal text; the outcome carries the key and the caller resolves it
     * through i18n, so renaming a value breaks lookups in the bundle.
     */
    String ALLOCATION_CAN_ONLY_BE_ADDED_TO_TEAM_MEMBER = "kt.allocation.error.add.team.member.only";
    /**
     * Rejection key for a delete that would leave the position with no allocation at all.
     */
    String POSITION_MUST_HAVE_AT_LEAST_ONE_ALLOCATION = "kt.allocation.error.delete.single";
    /**
     * Rejection key for an allocation whose period overlaps another one on the same position.
     */
    String ALLOCATION_PERIOD_CONFLICT = "kt.allocation.error.period.conflict";

    /**
     * Adds allocation from given entry for the position from given position id.
     *  @param currentUser currently logged in user
     * @param folio folio to which the position (and thus the allocation) from given allocation id belongs to
     * @param addTo position to which the allocation is added
     * @param allocationEntry allocation entry from which the allocation is created
     */
    @Transactional
    ServiceOutcome<Boolean> addAllocation(FolioUser currentUser, Folio folio, Long addTo, AllocationEntry allocationEntry);

    /**
     * Adds allocation from given entry for the position from given position id.
     *  @param currentUser currently logged in user
     * @param folio folio to which the position (and thus the allocation) from given allocation id belongs to
     * @param addTo position to which the allocation is added
     * @param allocationEntry allocation entry from which the allocation is created
     */
    @Transactional
    ServiceOutcome<Boolean> addAllocation(FolioUser currentUser, Folio folio, Position addTo, AllocationEntry allocationEntry);

    /**
     * Adds multiple allocations to the position.
     * @param currentUser currently logged in user
     * @param folio folio to which allocations should belong to
     * @param addTo position to which allocations are added
     * @param copy allocation to copy
     * @return true if successful
     */
    @Transactional
    ServiceOutcome<Boolean> addAllocations(FolioUser currentUser, Folio folio, Position addTo, List<AllocationEntry> copy);

    /**
     * Updates allocation from given entry for the allocation from given allocation id.
     * @param currentUser currently logged in user
     * @param folio parent folio
     * @param id  id of allocation
     * @param updateEntry allocation entry from which the allocation is created
     */
    @Transactional
    ServiceOutcome<Boolean> updateAllocation(FolioUser currentUser, Folio folio, Long id, AllocationEntry updateEntry);

    /**
     * Updates allocation from given entry for the allocation from given allocation id.
     * @param currentUser currently logged in user
     * @param id  id of allocation
     * @param updateEntry allocation entry from which the allocation is created
     */
    @Transactional
    ServiceOutcome<Boolean> updateAllocation(FolioUser currentUser, Long id, AllocationEntry updateEntry);

    /**
     * Deletes allocation for ID.
     *
     * @param currentUser currently logged in user
     * @param folio folio
     * @param allocationId allocation id
     */
    @Transactional
    ServiceOutcome<Boolean> deleteAllocation(FolioUser currentUser, Folio folio, Long allocationId);

    /**
     * Deletes allocation for ID.
     *
     * @param currentUser currently logged in user
     * @param allocationId allocation id
     */
    @Transactional
    ServiceOutcome<Boolean> deleteAllocation(FolioUser currentUser, Long allocationId);
    /**
     * Replaces all allocations of position with given collection of entries.
     * @param currentUser currently logged in user
     * @param in folio
     * @param whichPosition to get allocations from
     * @param replaceWith to replace allocations with
     * @return true for success, false otherwise
     */
    @Transactional
    ServiceOutcome<Boolean> replaceAllocations(FolioUser currentUser, Folio in, Position whichPosition, List<AllocationEntry> replaceWith);


}
