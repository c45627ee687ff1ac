/*
 * Contract FolioRateServiceImpl uses to check rates before storing them and to build the not-found
 * error on delete.
 */
package com.pridedor.folio.service.rate;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;

public interface RateValidator {
    ErrorCollection validateRate(FolioUser user, Rate rate);

    ErrorCollection createRateNotFoundError(FolioUser user);
}
