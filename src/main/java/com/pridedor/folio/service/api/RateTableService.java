/*
 * Looks up rate tables: a price table or an account price table by integer id for a user, or the
 * default price table. A separate call resets caches and reports a Boolean.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.folio.model.user.FolioUser;

public interface RateTableService {

    ServiceOutcome<RateTable> getPriceRateTable(FolioUser user, Integer id);

    ServiceOutcome<RateTable> getDefaultPriceRateTable();

    ServiceOutcome<RateTable> getAccountPriceTable(FolioUser user, Integer id);

    ServiceOutcome<Boolean> resetCaches();
}
