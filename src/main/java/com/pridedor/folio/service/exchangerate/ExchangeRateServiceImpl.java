/*
 * Exposes add, update, delete and lookup operations for exchange rates. Each one is packaged as a
 * CommandWithReturn and run through the inherited doWithUserWithGlobalSettingsEditPermission
 * together with the calling user. Writes go through ExchangeRateValidator first and reach
 * ExchangeRateDao only when it reports no errors. A failed check comes back as a ServiceOutcome
 * carrying the error collection rather than as a thrown exception. Currency codes read from the
 * DAO are expanded into CurrencyEntry objects through CurrencyAOService.
 */
package com.pridedor.folio.service.exchangerate;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.ExchangeRateService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.CurrencyEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateServiceImpl extends AbstractResultService implements ExchangeRateService {

    @Autowired
    private ExchangeRateDao exchangeRateDao;

    @Autowired
    private ExchangeRateValidator exchangeRateValidator;

    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public ServiceOutcome<ExchangeRate> addExchangeRate(final FolioUser user, final ExchangeRate exchangeRate) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<ExchangeRate>>() {
            @Override
            public ServiceOutcome<ExchangeRate> execute() throws Exception {
                // validateRate picks the addition or the update checks by whether the rate has an
                // id, so an add call with an id already set gets the update checks.
                ErrorCollection validationResult = exchangeRateValidator.validateRate(user, exchangeRate);
                if (validationResult.hasAnyErrors()) {
                    // The outcome carries the errors together with the rate as submitted, and
                    // nothing is persisted.
                    return ServiceOutcomeImpl.from(validationResult, exchangeRate);
                }

                // New rates are stored from the field map that toFieldsMap produces. The result is
                // the entity the DAO returns, not the object passed in.
                ExchangeRate addedExchangeRate = exchangeRateDao.persist(user, exchangeRate.toFieldsMap());
                return ServiceOutcomeImpl.ok(addedExchangeRate);
            }
        });
    }

    @Override
    public ServiceOutcome<ExchangeRate> updateExchangeRate(final FolioUser user, final ExchangeRate exchangeRate) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<ExchangeRate>>() {
            @Override
            public ServiceOutcome<ExchangeRate> execute() throws Exception {
                ErrorCollection validationResult = exchangeRateValidator.validateRate(user, exchangeRate);
                if (validationResult.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResult, exchangeRate);
                }
                // Unlike add, update hands the whole model object to the DAO, and it returns
                // whatever the DAO gives back.
                ExchangeRate updatedExchangeRate = exchangeRateDao.update(user, exchangeRate);
                return ServiceOutcomeImpl.ok(updatedExchangeRate);
            }
        });
    }

    @Override
    public ServiceOutcome<ExchangeRate> deleteExchangeRate(final FolioUser user, final Long exchangeRateId) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<ExchangeRate>>() {
            @Override
            public ServiceOutcome<ExchangeRate> execute() throws Exception {
                // Reading the rate before deleting means a missing id yields a not-found outcome
                // with a null value and no delete call. It also lets the deleted rate be returned.
                Maybe<ExchangeRate> exchangeRate = exchangeRateDao.findById(exchangeRateId);
                if (!exchangeRate.isDefined()) {
                    return ServiceOutcomeImpl.from(exchangeRateValidator.createRateNotFoundError(user), null);
                }
                exchangeRateDao.delete(exchangeRateId);
                return ServiceOutcomeImpl.ok(exchangeRate.get());
            }
        });
    }

    @Override
    public ServiceOutcome<List<CurrencyEntry>> getExchangeRateSources(final FolioUser user) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<List<CurrencyEntry>>>() {
            @Override
            public ServiceOutcome<List<CurrencyEntry>> execute() throws Exception {
                List<CurrencyEntry> sources = Lists.newArrayList();
                // Produces one CurrencyEntry for each distinct source code the DAO reports, in the
                // DAO's order.
                for (String source: exchangeRateDao.findUniqueSources()) {
                    sources.add(CurrencyEntry.create(currencyAOService.getCurrency(source)));
                }
                return ServiceOutcomeImpl.ok(sources);
            }
        });
    }

    @Override
    public ServiceOutcome<List<ExchangeRate>> getExchangeRatesForSourceCurrencyCode(final FolioUser user, final String currencyCode) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<List<ExchangeRate>>>() {
            @Override
            public ServiceOutcome<List<ExchangeRate>> execute() throws Exception {
                // No check is made on currencyCode here; the DAO's list is wrapped unchanged in a
                // successful outcome.
                return ServiceOutcomeImpl.ok(exchangeRateDao.findBySourceCurrencyCode(currencyCode));
            }
        });
    }
}
