/*
 * One profitability row: a localized name, cost and revenue amounts, a delta index and a currency
 * code.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProfitabilityItemEntry {
    @XmlElement
    public String name;

    @XmlElement
    public BigDecimal cost = BigDecimal.ZERO;

    @XmlElement
    public BigDecimal revenue = BigDecimal.ZERO;

    @XmlElement
    public AbstractIndexEntry delta;

    /**
     * Private but still serialized through its XmlElement annotation; only the constructor sets
     * it.
     */
    @XmlElement
    private String currencyCode = "";

    public ProfitabilityItemEntry(I18n i18n, String key, BigDecimal revenue, BigDecimal cost,
                                  AbstractIndexEntry delta, String currencyCode) {
        // The key is resolved through i18n, so name holds the translated text, not the key.
        this.name = i18n.getText(key);
        // Null amounts become zero, so a row never carries a missing cost or revenue.
        this.cost = cost == null ? BigDecimal.ZERO : cost;
        this.revenue = revenue == null ? BigDecimal.ZERO : revenue;
        this.delta = delta;
        this.currencyCode = currencyCode;
    }
}
