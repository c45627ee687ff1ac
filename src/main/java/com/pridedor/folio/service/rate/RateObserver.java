/*
 * Receives each rate after FolioRateServiceImpl adds, updates or deletes it.
 */
package com.pridedor.folio.service.rate;

import com.pridedor.folio.model.rate.Rate;

public interface RateObserver {
    void rateModified(Rate rate);
    void rateAdded(Rate rate);
    void rateDeleted(Rate rate);
}
