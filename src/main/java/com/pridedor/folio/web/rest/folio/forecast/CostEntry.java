/*
 * Converts domain Cost values into serializable entries holding an epoch-millisecond timestamp, a
 * two-decimal amount and a working-day flag. The list overloads map each Cost through from, and
 * getDate turns the stored timestamp back into a local date.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

@XmlRootElement
public class CostEntry extends RestTemplate {
    /**
     * Milliseconds since the epoch for midnight of the cost's date, because Joda's
     * LocalDate.toDate starts the day in the default time zone.
     */
    @XmlElement
    Long timestamp;
    @XmlElement
    BigDecimal amount;
    @XmlElement
    boolean isWorkingDay;

    public BigDecimal getAmount() {
        return amount;
    }

    public LocalDate getDate() {
        return new LocalDate(timestamp);
    }

    public static CostEntry from(Cost cost) {
        CostEntry costEntry = new CostEntry();
        costEntry.timestamp = cost.getDate().toDate().getTime();
        // Rounds half up to cents, so 12.345 becomes 12.35 and 12.344 becomes 12.34.
        costEntry.amount = cost.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
        costEntry.isWorkingDay = cost.isWorkingDay();
        return costEntry;
    }

    /**
     * Output order follows input order, one entry per cost, and an empty input list gives an empty
     * list.
     */
    public static List<CostEntry> costEntriesFrom(List<Cost> costsOverTime) {
        List<CostEntry> costEntries = Lists.newArrayList();
        for (Cost cost : costsOverTime) {
            costEntries.add(from(cost));
        }
        return costEntries;
    }

    public static List<CostEntry> costEntriesFrom(CostOverTime costsOverTime) {
        return costEntriesFrom(costsOverTime.list());
    }
}
