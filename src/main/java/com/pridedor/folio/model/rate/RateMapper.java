/*
 * Converts between the stored RateAO row and the Rate model in both directions. CostRateDao uses
 * toModel for every read and update to copy an edited model onto a loaded row before saving it.
 */
package com.pridedor.folio.model.rate;

import com.pridedor.folio.model.Amount;
import com.pridedor.folio.model.mappers.AbstractAOMapper;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class RateMapper extends AbstractAOMapper<RateAO, Rate> {

    @Override
    public Rate toModel(RateAO rateAO) {
        final Rate rate = new Rate(rateAO.getId());
        // BigDecimal.valueOf builds the value from the double's shortest string form, so a stored
        // 12.5 reads back as 12.5.
        rate.setAmount(new Amount(BigDecimal.valueOf(rateAO.getAmount().doubleValue()), rateAO.getCurrencyCode()));
        rate.setEffectiveDate(rateAO.getEffectiveDate() != null ? new LocalDate(rateAO.getEffectiveDate()) : null);
        rate.setLinkKey(rateAO.getLinkKey());
        // valueOf needs the exact upper-case constant name, unlike LinkType.of.
        rate.setLinkType(Rate.LinkType.valueOf(rateAO.getLinkType()));
        return rate;
    }

    @Override
    public void update(Rate source, RateAO target) {
        target.setAmount(source.getAmount().getAmount().doubleValue());
        target.setCurrencyCode(source.getAmount().getCurrencyCode());
        target.setEffectiveDate(source.getEffectiveDate() != null ? source.getEffectiveDate().toDate() : null);
        target.setLinkKey(source.getLinkKey());
        target.setLinkType(source.getLinkType().name());
    }

}
