/*
 * Top-level payload for a Budget vs Actual report sent to the frontend. It holds the per-type rows
 * and keeps balance as the running sum of their balances. The currency code comes from the labels
 * at construction.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.google.common.collect.Lists;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST Entry used to send report to frontend
 */
@XmlRootElement
public class BvaReportEntry extends RestTemplate {

    @XmlElement
    public List<BaselineEntry> baselines;

    @XmlElement
    public boolean canSeeSensibleData;

    @XmlElement
    public String to;

    @XmlElement
    public String from;

    @XmlElement
    public String folioName;

    @XmlElement
    private BigDecimal balance = BigDecimal.ZERO;

    @XmlElement
    public boolean isRevenue;

    @XmlElement
    public List<BvaReportTypeEntry> types = Lists.newArrayList();

    @XmlElement
    private String currencyCode = "";

    @XmlElement
    public boolean warnOnPositive;

    /**
     * The currency code is fixed when the entry is created, so later label changes do not reach
     * it.
     */
    public BvaReportEntry(final CommonI18nHelper labels) {
        currencyCode = labels.getCurrencyCode();
    }

    /**
     * Rows added directly to the public types list skip the balance update, so balance only stays
     * in step when rows go through this method.
     */
    public void addReportTypeEntry(final BvaReportTypeEntry bvaReportTypeEntry) {
        types.add(bvaReportTypeEntry);
        // The row's balance is read at add time: rows with balances 100 and -30 give 70. Changes
        // made to a row after it is added are not reflected.
        balance = balance.add(bvaReportTypeEntry.getBalance());
    }

    public void addReportTypeEntries(final List<BvaReportTypeEntry> typeEntries) {
        for (final BvaReportTypeEntry typeEntry : typeEntries) {
            addReportTypeEntry(typeEntry);
        }
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
