/*
 * JAXB-annotated transfer object for one currency, with each field written as an XML attribute of
 * the root element. fromModel and fromModels copy Currency models into beans for responses, and
 * turn a null name or symbol into an empty string. toModel goes the other way: it builds a
 * Currency from id and code, then sets name and symbol.
 */
package com.pridedor.folio.currency.rest;

import com.pridedor.folio.currency.api.Currency;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A representation of the currency
 */
@XmlRootElement
public class CurrencyBean {

    @XmlAttribute
    public Long id;

    @XmlAttribute
    public String   code;

    @XmlAttribute
    public String   symbol;

    @XmlAttribute
    public String   name;

    @XmlAttribute
    public String   description;

    /**
     * Description is not copied back, so it does not survive a trip through fromModel then
     * toModel.
     */
    public Currency toModel() {
        Currency currency = new Currency(id, code);
        currency.setName(name);
        currency.setSymbol(symbol);
        return currency;
    }

    public static CurrencyBean fromModel(Currency currency) {
        CurrencyBean currencyBean = new CurrencyBean();
        currencyBean.id = currency.getId();
        currencyBean.code = currency.getCode();
        currencyBean.name = currency.getName() == null?"":currency.getName();
        currencyBean.symbol = currency.getSymbol() == null?"":currency.getSymbol();
        currencyBean.description = currency.getDescription();
        return currencyBean;
    }

    /**
     * A null input list gives an empty list rather than null, so callers can serialize the result
     * directly.
     */
    public static List<CurrencyBean> fromModels(List<Currency> currencies) {
        return currencies == null? Collections.emptyList() : currencies.stream().map(CurrencyBean::fromModel).collect(Collectors.toList());
    }

    /**
     * Upper-cases the code in place and returns this so the call can be chained, e.g. "eur"
     * becomes "EUR"; a null code is left null.
     */
    public CurrencyBean normalize(){
        if(code!=null){
            code=code.toUpperCase();
        }
        return this;
    }
}
