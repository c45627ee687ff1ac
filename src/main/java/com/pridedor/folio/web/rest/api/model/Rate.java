/*
 * Converts a domain Wage into an API rate record holding its start date and amount. The same
 * record can then become a WageEntry, whose start date is a formatted string. toRateList converts
 * a whole batch in input order.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Rate extends Model {

    /**
     * The no-argument constructor lets the binding framework create instances when it reads
     * request bodies.
     */
    public Rate() {
    }

    public Rate(Wage wage) {
        super(wage);
        // The wage must have a start date, or this conversion throws.
        this.startDate = wage.getStartDate().toDate();
        this.rate = wage.getWage();
    }

    @XmlElement
    @XmlJavaTypeAdapter(ApiDateAdapter.class)
    public Date startDate;

    @XmlElement
    public BigDecimal rate;

    public WageEntry toWageEntry(final FolioUser user, final DateFormattingService datePickerHelper) {
        WageEntry wageEntry = new WageEntry();
        wageEntry.id = id;
        // WageEntry holds dates as strings, so the formatter service decides their text form.
        wageEntry.startDate = datePickerHelper.parseDateToString(startDate);
        wageEntry.setWage(rate);
        return wageEntry;
    }

    /**
     * Output keeps input order, and a null list throws when it is iterated.
     */
    public static List<Rate> toRateList(List<Wage> wages) {
        List<Rate> rates = Lists.newArrayList();
        for (Wage wage : wages) {
            rates.add(new Rate(wage));
        }
        return rates;
    }
}
