/*
 * Implements the rate API directly on WageService, without the doWithUserWithAccessFolioPermission
 * wrapper. Deletion passes straight through, and an update turns the REST Rate into a wage entry
 * and the saved Wage back into a Rate.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.web.rest.api.model.Rate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiRateServiceImpl implements ApiRateService {

    @Autowired
    private WageService wageService;

    @Autowired
    private DateFormattingService datePickerHelper;

    @Override
    public ServiceOutcome<Boolean> deleteRate(FolioUser user, Long rateId) {
        // The WageService outcome is returned unchanged.
        return wageService.delete(user, rateId);
    }

    @Override
    public ServiceOutcome<Rate> updateRate(FolioUser user, Long rateId, Rate rate) {
        // The rate id chooses which wage to update, and the REST Rate supplies the new values once
        // converted using the date service.
        ServiceOutcome<Wage> updateWageOutcome = wageService.updateWage(user, rateId, rate.toWageEntry(user, datePickerHelper));
        if (!updateWageOutcome.isValid()) {
            return ServiceOutcomeImpl.from(updateWageOutcome.getErrorCollection(), null);
        }
        // The returned Rate is built from the Wage the service saved, not from the incoming Rate.
        return ServiceOutcomeImpl.ok(new Rate(updateWageOutcome.getReturnedValue()));
    }
}
