/*
 * Forwards allocation delete and update requests straight to the core AllocationService. Updates
 * first convert the REST Allocation model into an allocation entry. No permission wrapper or error
 * remapping happens here.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.model.Allocation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiAllocationServiceImpl implements ApiAllocationService {
    @Autowired
    private AllocationService allocationService;
    @Autowired
    private DateFormattingService datePickerHelper;

    @Override
    public ServiceOutcome<Boolean> deleteAllocation(FolioUser user, Long allocationId) {
        return allocationService.deleteAllocation(user, allocationId);
    }

    @Override
    public ServiceOutcome<Boolean> updateAllocation(FolioUser user, Long allocationId, Allocation allocation) {
        // toAllocationEntry receives the current user and the date formatting service. The core
        // service's outcome is returned to the caller unchanged.
        return allocationService
                .updateAllocation(user, allocationId, allocation.toAllocationEntry(user, datePickerHelper));
    }
}
