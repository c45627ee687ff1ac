/*
 * Builds a position's list of wages in the folio currency from rates that RateService returns,
 * either the user's own rates or role defaults. getWages converts the rates through
 * convertRatesToWages, pulls the first wage back to the position's earliest allocation date,
 * appends projected wages for exchange-rate changes up to today, and sorts the result by start
 * date. A rate in another currency is converted with the folio's exchange rates, and each
 * exchange-rate change between two rate dates yields an extra wage dated at that change. A failed
 * rate lookup surfaces as a ServiceException.
 */
package com.pridedor.folio.service.wage;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.PeekingIterator;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.comparator.WageStartComparator;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserWageProviderImpl extends AbstractLoggable implements UserWageProvider {

    @Autowired
    private RateService rateService;

    @Override
    public List<Wage> getUserWages(FolioUser user, Folio folio, Position position) {
        // The user goes through sudo() for the rate lookup, and an invalid outcome becomes a
        // ServiceException carrying its error collection instead of an empty list.
        ServiceOutcome<List<Rate>> ratesServiceOutcome = rateService.getUserRatesOrDefault(user.sudo(), folio, position);
        if (!ratesServiceOutcome.isValid()) {
            throw new ServiceException(ratesServiceOutcome.getErrorCollection());
        }
        return getWages(folio, position, ratesServiceOutcome.getReturnedValue());
    }

    @Override
    public List<Wage> getDefaultWages(FolioUser user, Folio folio, Position position) {
        // Only the position, not the folio, goes to the role-rate lookup; getWages still needs the
        // folio for currency, exchange rates and dates.
        ServiceOutcome<List<Rate>> ratesServiceOutcome = rateService.getRoleRatesOrDefault(user.sudo(), position);
        if (!ratesServiceOutcome.isValid()) {
            throw new ServiceException(ratesServiceOutcome.getErrorCollection());
        }
        return getWages(folio, position, ratesServiceOutcome.getReturnedValue());
    }

    private List<Wage> getWages(Folio folio, Position position, final List<Rate> userRates) {
        // The date the wage list must reach back to, with the folio start date handed to the
        // position as the fallback.
        LocalDate wageEffectiveDateRequired = position.getEarliestAllocationDate(folio.getStartDate());
        final List<Wage> userWages = convertRatesToWages(folio, wageEffectiveDateRequired, userRates);


        // Index 0 holds the wage of the last rate converted, because convertRatesToWages inserts
        // at the front and nothing has been sorted yet.
        if (position.getFirstAllocation().isDefined()) {
            // adjusts the start date of the earliest wage
            if (userWages.size() > 0 && userWages.get(0).getStartDate().isAfter(wageEffectiveDateRequired)) {
                userWages.get(0).setStartDate(wageEffectiveDateRequired);
            }
        }

        // Projection starts from the first rate in the list, userRates.get(0); an empty rate list
        // skips it.
        if (!userRates.isEmpty()) {
            userWages.addAll(getProjectedWagesAffectedByExchangeRateFluctuations(folio, userRates.get(0)));
        }

        // Sorting is needed because the converted wages come out in reverse list order and the
        // projected ones are appended at the end.
        Collections.sort(userWages, WageStartComparator.byStartDate());
        return userWages;
    }

    /**
     * Walks the rates in list order and stops after the first rate that has no effective date or a
     * date on or before the required date, so later rates are never read. Each wage is inserted at
     * index 0, reversing the list order; a rate already in the folio currency uses an exchange
     * rate of one.
     */
    private List<Wage> convertRatesToWages(Folio folio, LocalDate wageEffectiveDateRequired, List<Rate> userRates) {
        final PeekingIterator<Rate> itr = Iterators.peekingIterator(userRates.iterator());
        List<Wage> userWages = Lists.newArrayList();
        while (itr.hasNext()) {
            Rate rate = itr.next();
            if (rate.getCurrency().equals(folio.getCurrencyCode())) {
                userWages.add(0, Wage.fromRate(folio, rate, rate.getCurrency(), BigDecimal.ONE));
            } else {
                CurrencyRates xRates = getCurrencyRatesFor(folio, rate);
                // For a foreign-currency rate followed by another rate, wages for exchange-rate
                // changes between the two rate dates go in front first, so this rate's own wage
                // ends up ahead of them.
                if (itr.hasNext()) {
                    userWages.addAll(0, getWagesAffectedByExchangeRateFluctuations(folio, rate, itr.peek()));
                }
                // An undated rate is converted at the exchange rate on the required date, a dated
                // one at its own effective date.
                BigDecimal xRate = xRates.forDate(rate.hasNoEffectiveDate() ? wageEffectiveDateRequired : rate.getEffectiveDate());
                Rate convertedRate = rate.convertTo(folio.getCurrencyCode(), xRate);
                userWages.add(0, Wage.fromRate(folio, convertedRate, rate.getCurrency(), xRate));
            }

            // stop once a rate covers the required effective date
            if (rate.hasNoEffectiveDate() || !rate.getEffectiveDate().isAfter(wageEffectiveDateRequired)) {
                break;
            }
        }

        return userWages;
    }

    /**
     * Creates a wage for each exchange rate change strictly between the next rate's
     * effective date and the current rate's effective date.
     */
    private List<Wage> getWagesAffectedByExchangeRateFluctuations(Folio folio, Rate currentRate, Rate nextRate) {
        List<Wage> userWages = Lists.newArrayList();

        // An undated next rate is treated as starting on the folio start date.
        LocalDate startDate = nextRate.hasNoEffectiveDate() ? folio.getStartDate() : nextRate.getEffectiveDate();
        LocalDate endDate = currentRate.getEffectiveDate();

        // Both ends are excluded: a next rate on day 10 and a current rate on day 20 give days 11
        // to 19, so neither rate's own date gets a second wage.
        Period period = new Period(startDate.plusDays(1), endDate.minusDays(1));

        CurrencyRates xRates = getCurrencyRatesFor(folio, nextRate);

        // Each exchange rate in the period re-converts the next rate's amount, dated at that
        // exchange rate's effective date, keeping the original currency and the rate used.
        for (ExchangeRate xRate : xRates.from(period)) {
            Rate nextConvertedRate = nextRate.convertTo(folio.getCurrencyCode(), xRate.getRate());
            nextConvertedRate.setEffectiveDate(xRate.getEffectiveDate());
            userWages.add(Wage.fromRate(folio, nextConvertedRate, nextRate.getCurrency(), xRate.getRate()));
        }


        return userWages;
    }

    /**
     * The synthetic rate is dated tomorrow so that, after the one-day trim, the period runs from
     * the day after lastRate's date (or the folio start) through today.
     */
    private List<Wage> getProjectedWagesAffectedByExchangeRateFluctuations(Folio folio, Rate lastRate) {
        if (lastRate.getCurrency().equals(folio.getCurrencyCode())) {
            // Same currency as the folio: no projection needed
            return Collections.emptyList();
        }

        // step 1: create a rate with the last rate's amount and currency, dated tomorrow
        Rate todayRate = Rate.createRate(lastRate.getLinkKey(), lastRate.getLinkType(), lastRate.getAmount().getAmount(), lastRate.getCurrency(), TimeUtils.today().plusDays(1));

        // step 2: calculate the wages affected by the ex rate fluctuations between today's rate and the last defined user rate.
        return getWagesAffectedByExchangeRateFluctuations(folio, todayRate, lastRate);
    }

    /**
     * Exchange rates come from the folio, looked up by the rate's currency.
     */
    private CurrencyRates getCurrencyRatesFor(Folio folio, Rate rate) {
        return folio.getExchangeRates().forCurrency(rate.getCurrency());
    }
}
