/*
 * Converts exchange rates between the stored ExchangeRate model and the REST ExchangeRateBean, and
 * picks which rate is in force for each currency pair. toModel copies the codes, the rate and a
 * parsed date into the model. createExchangeRate does the reverse: it looks up full currency
 * entries by code and rounds the rate. createExchangeRates builds one bean per rate and records
 * every source-to-target pair it sees. It then flags as current the bean whose id matches the rate
 * findCurrent returns for each pair, so findCurrent's list-order rule decides which bean carries
 * the flag.
 */
package com.pridedor.folio.service.exchangerate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.folio.exchangerate.ExchangeRateBean;
import com.pridedor.folio.web.rest.folio.exchangerate.ExchangeRateFactory;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateFactoryImpl implements ExchangeRateFactory {
    @Autowired
    private DateFormattingService datePickerHelper;

    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public ExchangeRate toModel(FolioUser user, ExchangeRateBean exchangeRateBean) {
        ExchangeRate exchangeRate = new ExchangeRate(exchangeRateBean.id);

        exchangeRate.setSourceCurrency(exchangeRateBean.sourceCurrency.code);
        exchangeRate.setTargetCurrency(exchangeRateBean.targetCurrency.code);
        exchangeRate.setRate(exchangeRateBean.rate);
        // The bean holds the effective date as text; datePickerHelper parses it into the model's
        // date type, and createExchangeRate formats it back through the same helper.
        exchangeRate.setEffectiveDate(datePickerHelper.parseToDate(exchangeRateBean.effectiveDate));

        return exchangeRate;
    }

    @Override
    public ExchangeRateBean createExchangeRate(FolioUser user, ExchangeRate exchangeRate) {
        ExchangeRateBean bean = new ExchangeRateBean();
        bean.id = exchangeRate.getId();
        bean.sourceCurrency = CurrencyEntry.create(currencyAOService.getCurrency(exchangeRate.getSourceCurrency()));
        bean.targetCurrency = CurrencyEntry.create(currencyAOService.getCurrency(exchangeRate.getTargetCurrency()));
        // Rounds to ExchangeRate.XRATE_SCALED decimal places with ties going away from zero, so a
        // stored rate with more digits reaches the client shortened.
        bean.rate = exchangeRate.getRate().setScale(ExchangeRate.XRATE_SCALED, RoundingMode.HALF_UP);
        bean.effectiveDate = datePickerHelper.parseDateToString(exchangeRate.getEffectiveDate());
        return bean;
    }

    @Override
    public List<ExchangeRateBean> createExchangeRates(FolioUser user, List<ExchangeRate> exchangeRates) {
        List<ExchangeRateBean> beans = Lists.newArrayList();
        Map<String, Set<String>> currencies = new HashMap<String, Set<String>>();
        for (ExchangeRate exchangeRate: exchangeRates) {
            ExchangeRateBean bean = createExchangeRate(user, exchangeRate);
            // A newly created set is only stored by the put below, which is why put runs on every
            // pass. The set also merges repeated pairs, so each pair is looked up only once.
            Set<String> targetsFor = currencies.get(bean.sourceCurrency.code);
            if (targetsFor == null)
                targetsFor = new HashSet<String>();
            targetsFor.add(bean.targetCurrency.code);
            currencies.put(bean.sourceCurrency.code, targetsFor);
            beans.add(bean);
        }
        updateCurrents(exchangeRates, beans, currencies);
        return beans;
    }

    private void updateCurrents(List<ExchangeRate> exchangeRates, List<ExchangeRateBean> beans, Map<String, Set<String>> currencies) {
        Iterator<Map.Entry<String, Set<String>>> iterator = currencies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = iterator.next();
            String source = entry.getKey();
            Set<String> targets = entry.getValue();
            for (String target : targets) {
                ExchangeRate current = findCurrent(exchangeRates, source, target);
                if (current != null) {
                    for (ExchangeRateBean bean : beans) {
                        // Rates and beans are matched by id, and only the first bean with that id
                        // is flagged.
                        if (bean.id.equals(current.getId())) {
                            bean.isCurrent = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public ExchangeRate findCurrent(List<ExchangeRate> exchangeRates, final String source, final String target) {
        // Keeps only rates for exactly this pair that are undated or dated today or earlier; a
        // rate dated tomorrow is skipped.
        Iterable<ExchangeRate> filteredRates = Iterables.filter(exchangeRates, new Predicate<ExchangeRate>() {
            @Override
            public boolean apply(ExchangeRate exchangeRate) {
                return source.equals(exchangeRate.getSourceCurrency()) &&
                        target.equals(exchangeRate.getTargetCurrency()) &&
                        (exchangeRate.hasNoEffectiveDate() || !exchangeRate.getEffectiveDate().isAfter(TimeUtils.today())) ;
            }
        });
        Iterator<ExchangeRate> iterator = filteredRates.iterator();
        // Returns the first survivor in list order, not the latest date. For a list of EUR to USD
        // dated tomorrow, EUR to USD dated last week and EUR to USD undated, the rate from last
        // week is chosen. With no survivor the result is null, and no bean is flagged for that
        // pair.
        if (iterator.hasNext())
            return iterator.next();
        return null;
    }
}
