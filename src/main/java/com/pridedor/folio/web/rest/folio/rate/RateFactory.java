/*
 * Converts rates between REST beans and the model: a single bean into a model Rate, and single,
 * member-linked or listed model rates into RateBean or RatesBean responses.
 */
package com.pridedor.folio.web.rest.folio.rate;

import com.pridedor.folio.model.rate.MemberRate;
import com.pridedor.folio.model.rate.MemberRates;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

public interface RateFactory {

    Rate toModel(FolioUser user, RateBean rateBean);

    RateBean createRate(FolioUser user, MemberRate rate);

    RatesBean createRates(FolioUser user, MemberRates rates);

    RateBean createRate(FolioUser user, Rate rate);

    List<RateBean> createRates(List<Rate> rates);
}
