/*
 * Converts between ExchangeRateAO rows and ExchangeRate models in both directions. Rates move
 * between Double and BigDecimal, and effective dates between java.util.Date and Joda LocalDate. A
 * null date stays null either way.
 */
package com.pridedor.folio.model.exchangerate;

import com.pridedor.folio.model.mappers.AbstractAOMapper;

import java.math.BigDecimal;
import java.util.Date;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateMapper extends AbstractAOMapper<ExchangeRateAO, ExchangeRate> {

    @Override
    public ExchangeRate toModel(ExchangeRateAO entity) {
        ExchangeRate exchangeRate = new ExchangeRate(entity.getId());
        exchangeRate.setSourceCurrency(entity.getSourceCurrencyCode());
        exchangeRate.setTargetCurrency(entity.getTargetCurrencyCode());
        // BigDecimal.valueOf goes through the double's canonical string, so a stored 1.1 becomes
        // 1.1 rather than its long binary expansion.
        exchangeRate.setRate(BigDecimal.valueOf(entity.getRate().doubleValue()));
        exchangeRate.setEffectiveDate(toLocalDate(entity.getEffectiveDate()));
        return exchangeRate;
    }

    /**
     * Copies every field onto the row without saving it. ExchangeRateDao.update calls save
     * afterwards.
     */
    @Override
    public void update(ExchangeRate source, ExchangeRateAO target) {
        target.setSourceCurrencyCode(source.getSourceCurrency());
        target.setTargetCurrencyCode(source.getTargetCurrency());
        target.setRate(source.getRate().doubleValue());
        target.setEffectiveDate(source.getEffectiveDate() != null ? source.getEffectiveDate().toDate() : null);
    }

    private LocalDate toLocalDate(Date date) {
        return date != null ? new LocalDate(date) : null;
    }
}
