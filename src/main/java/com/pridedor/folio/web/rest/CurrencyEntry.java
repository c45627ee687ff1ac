/*
 * Flattens a Currency into code, symbol and description strings for serialization.
 */
package com.pridedor.folio.web.rest;

import com.pridedor.folio.currency.api.Currency;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CurrencyEntry extends RestTemplate {

    public static final String CURRENCY_DESC = "kt.currency.desc.";

    @XmlElement
    public String code;

    @XmlElement
    public String symbol;

    @XmlElement
    public String description;

    /**
     * Copies the three values as they are, so a null currency throws NullPointerException and the
     * description is not translated here.
     */
    public static CurrencyEntry create(Currency currency) {
        CurrencyEntry currencyEntry = new CurrencyEntry();
        currencyEntry.code=currency.getCode();
        currencyEntry.symbol=currency.getSymbol();
        currencyEntry.description=currency.getDescription();
        return currencyEntry;
    }
}
