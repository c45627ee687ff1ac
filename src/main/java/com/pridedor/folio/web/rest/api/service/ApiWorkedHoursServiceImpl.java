/*
 * Adapts the REST worked-hours model to the core WorkedHoursService. Each call passes the user and
 * record id through; updates first convert the incoming WorkedHours into an entry. The typed
 * outcome from the core service is reduced to a Boolean outcome, so callers learn only of success
 * or the errors.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.web.rest.api.model.WorkedHours;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiWorkedHoursServiceImpl implements ApiWorkedHoursService {

    @Autowired
    private WorkedHoursService workedHoursService;
    @Autowired
    private DateFormattingService datePickerHelper;

    @Override
    public ServiceOutcome<Boolean> deleteWorkedHours(final FolioUser user, final Long workedHoursId) {
        return workedHoursService.deleteWorkedHours(user, workedHoursId);
    }

    @Override
    public ServiceOutcome<Boolean> updateWorkedHours(final FolioUser user, final Long workedHoursId, final WorkedHours workedHours) {
        // The conversion takes the user and the date formatting service along with the request
        // model. The returned TeamEntry is used only to check validity and read errors.
        ServiceOutcome<TeamEntry> outcome = workedHoursService.updateWorkedHours(user, workedHoursId, workedHours.toWorkedHoursEntry(user, datePickerHelper));
        // On failure the error collection is kept and the value is false. On success the updated
        // entry is dropped and true is returned.
        if (!outcome.isValid()) {
            return ServiceOutcomeImpl.from(outcome.getErrorCollection(), false);
        }
        return ServiceOutcomeImpl.ok(true);
    }

    @Override
    public ServiceOutcome<Boolean> updateBillableHours(final FolioUser user, final Long billableHoursId, final WorkedHours workedHours) {
        // Same shape as the worked-hours update, except that the core service returns a
        // BudgetEntry, which is likewise discarded after the validity check.
        ServiceOutcome<BudgetEntry> outcome = workedHoursService.updateBillableHours(user, billableHoursId, workedHours.toWorkedHoursEntry(user, datePickerHelper));
        if (!outcome.isValid()) {
            return ServiceOutcomeImpl.from(outcome.getErrorCollection(), false);
        }
        return ServiceOutcomeImpl.ok(true);
    }
}
