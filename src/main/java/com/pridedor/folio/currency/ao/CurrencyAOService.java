package com.pridedor.folio.currency.ao;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.audit.AuditedDao;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Optional;

/**
 * Currency storage with audited changes; every write also refreshes the cached currency list and
 * code lookup.
 */
public interface CurrencyAOService extends AuditedDao<CurrencyEntity, Currency> {

    List<Currency> getAllCurrencies();

    @Transactional
    Currency addCurrency(FolioUser folioUser, Currency currency);

    /**
     * Returns the currency for the given currency code.
     * If the currency does not exist, it will create a currency on-the-fly with just the code set.
     *
     * @param currencyCode the currency code
     * @return the currency for the given code
     */
    Currency getCurrency(String currencyCode);

    /**
     * Empty when no currency has this id, unlike the code lookup, which never returns empty.
     */
    Optional<Currency> getCurrency(long currencyId);

    /**
     * Does nothing when the id does not exist.
     */
    @Transactional
    void removeCurrency(long currencyId);

    /**
     * Empty when the currency's id is not stored; nothing is changed then.
     */
    @Transactional
    Optional<Currency> updateCurrency(FolioUser folioUser, Currency currency);
}
