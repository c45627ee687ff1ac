/*
 * Declares the REST API's rate operations, deleting or updating a rate by its id, and marks both
 * as @Transactional.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Rate;

public interface ApiRateService {
    @Transactional
    ServiceOutcome<Boolean> deleteRate(FolioUser user, Long rateId);

    @Transactional
    ServiceOutcome<Rate> updateRate(FolioUser user, Long rateId, Rate rate);
}
