/*
 * Builds RateBean and RatesBean responses from model rates and turns an incoming RateBean back
 * into a model Rate. Each bean builder goes through the private createRate, which copies the id,
 * the rounded amount, the currency looked up by its code, the formatted effective date and the
 * stored link. Member rates then add a user or role entry, and list conversion marks which rate is
 * current.
 */
package com.pridedor.folio.web.rest.folio.rate;

import com.google.common.collect.Lists;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.Amount;
import com.pridedor.folio.model.rate.MemberRate;
import com.pridedor.folio.model.rate.MemberRates;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RateFactoryImpl implements RateFactory {

    @Autowired
    private UserFactory userFactory;

    @Autowired
    private DateFormattingService datePickerHelper;

    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public Rate toModel(FolioUser user, RateBean rateBean) {
        Rate rate = new Rate(rateBean.id);
        if (rateBean.user != null) {
            rate.setLinkKey(rateBean.user.userKey);
            // A user whose key equals the DEFAULT name is read as the default rate rather than a
            // user rate; the same check is applied to the role id below.
            rate.setLinkType(StringUtils.equals(rateBean.user.userKey, Rate.LinkType.DEFAULT.name()) ? Rate.LinkType.DEFAULT : Rate.LinkType.USER);
        } else if (rateBean.role != null) {
            rate.setLinkKey(String.valueOf(rateBean.role.id));
            rate.setLinkType(StringUtils.equals(String.valueOf(rateBean.role.id), Rate.LinkType.DEFAULT.name()) ? Rate.LinkType.DEFAULT : Rate.LinkType.ROLE);
        } else {
            rate.setLinkKey(Rate.LinkType.DEFAULT.name());
            rate.setLinkType(Rate.LinkType.DEFAULT);
        }
        // The bean must carry a currency, because a null currency throws here before the date is
        // parsed.
        rate.setAmount(new Amount(rateBean.amount, rateBean.currency.code));
        rate.setEffectiveDate(datePickerHelper.parseToDate(rateBean.effectiveDate));
        return rate;
    }

    @Override
    public RateBean createRate(FolioUser user, MemberRate memberRate) {
        // The base fields are copied first, and the user or role set afterwards take priority over
        // the copied link key and type in RateBean's link getters.
        RateBean rateBean = createRate(user, memberRate.getRate());

        rateBean.user = memberRate.getUser() == null ? null : userFactory.buildUserEntry(user, memberRate.getUser());
        rateBean.role = memberRate.getRole() == null ? null : new TeamRoleEntry(memberRate.getRole());
        return rateBean;
    }

    @Override
    public RateBean createRate(FolioUser user, Rate rate) {
        // isCurrent is passed as null, so a bean built from a single rate leaves it unset.
        return createRate(rate, null);
    }

    @Override
    public RatesBean createRates(FolioUser user, MemberRates memberRates) {
        RatesBean ratesBean = new RatesBean();
        ratesBean.rates = Lists.newArrayList();
        ratesBean.totalCount = memberRates.getTotalCount();
        ratesBean.from = memberRates.getFromIndex();
        ratesBean.to = memberRates.getToIndex();
        // The paging fields are copied as they are, and each member rate becomes a bean carrying
        // its user or role entry.
        for (MemberRate userRate : memberRates.getUsersAndRates()) {
            ratesBean.rates.add(createRate(user, userRate));
        }
        return ratesBean;
    }

    @Override
    public List<RateBean> createRates(List<Rate> rates) {
        List<RateBean> userRates = Lists.newArrayList();

        // If no current rate is found, every bean gets isCurrent false; otherwise only the bean
        // whose id equals the current rate's id gets true.
        Maybe<Rate> currentRate = Rate.findCurrentRate(rates);

        for (Rate rate : rates) {
            userRates.add(createRate(rate, currentRate.isDefined() && currentRate.get().getId().equals(rate.getId())));
        }
        return userRates;
    }

    private RateBean createRate(Rate rate, Boolean isCurrent) {
        RateBean rateBean = new RateBean();
        // A null rate yields an empty bean, whose link getters then report the DEFAULT link.
        if (rate != null) {
            rateBean.id = rate.getId();
            // The amount is rounded to four decimals, half up: 12.34565 becomes 12.3457, and 5
            // becomes 5.0000.
            rateBean.amount = rate.getAmount().getAmount().setScale(4, BigDecimal.ROUND_HALF_UP);
            rateBean.currency = CurrencyEntry.create(currencyAOService.getCurrency(rate.getAmount().getCurrencyCode()));
            rateBean.effectiveDate = datePickerHelper.parseDateToString(rate.getEffectiveDate());
            rateBean.isCurrent = isCurrent;
            rateBean.linkKey = rate.getLinkKey();
            rateBean.linkType = rate.getLinkType();
        }
        return rateBean;
    }
}
