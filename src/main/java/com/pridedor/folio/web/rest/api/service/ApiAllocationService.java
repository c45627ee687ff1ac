/*
 * Declares the REST-facing allocation operations, delete and update, each marked to run in an
 * Active Objects transaction and reporting success or errors through a ServiceOutcome.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Allocation;

public interface ApiAllocationService {
    @Transactional
    ServiceOutcome<Boolean> deleteAllocation(FolioUser user, Long allocationId);

    @Transactional
    ServiceOutcome<Boolean> updateAllocation(FolioUser user, Long allocationId, Allocation allocation);
}
