/*
 * JAXB REST payload holding a read-only list of currency beans plus an edit flag. Callers hand
 * model currencies to the setter, which converts them to beans, and the getter returns them as a
 * read-only view.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CurrenciesConfigurationEntry extends RestTemplate
{

    @XmlElement
    private List<CurrencyBean> currencies;

    @XmlAttribute
    public boolean canEdit;

    public void setCurrencies(List<Currency> currencies)
    {
        // The model list is converted here, so the stored field only ever holds beans.
        this.currencies = CurrencyBean.fromModels(currencies);
    }

    public List<CurrencyBean> getCurrencies()
    {
        // setCurrencies must have run first, since the field starts unset.
        return Collections.unmodifiableList(currencies);
    }

}
