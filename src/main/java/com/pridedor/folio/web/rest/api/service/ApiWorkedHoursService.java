/*
 * Declares REST-facing operations to delete a worked-hours record or update its worked or billable
 * hours for a user. Each reports success as a Boolean outcome and is marked to run inside an
 * ActiveObjects transaction.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.WorkedHours;

public interface ApiWorkedHoursService {
    @Transactional
    public ServiceOutcome<Boolean> deleteWorkedHours(FolioUser user, Long id);

    @Transactional
    public ServiceOutcome<Boolean> updateWorkedHours(FolioUser user, Long id, WorkedHours account);

    @Transactional
    public ServiceOutcome<Boolean> updateBillableHours(FolioUser user, Long id, WorkedHours account);
}
