/*
 * JSON request body describing a portfolio's fields, with the owner given by user key and child
 * portfolios and folios referenced by their ids. Custom field values should be read through
 * customFields(), which never returns null and drops null entries.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioRequestEntry extends RestTemplate
{
    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public String description;
    @XmlElement
    public CurrencyEntry currency;
    @XmlElement
    public String color;
    @XmlElement
    public String currencyCode;
    @XmlElement
    public String ownerUserKey;
    @XmlElement
    public CustomFieldEntry rankingField;
    @XmlElement
    public List<CustomFieldEntry> customFieldValues;
    @XmlElement
    public List<Long> portfolios;
    @XmlElement
    public List<Long> folios;

    /**
     * Returns a new list of the custom field values with null elements removed. When the list
     * itself is absent, it returns an empty immutable list, so callers can iterate without null
     * checks but must not add to that case.
     */
    public List<CustomFieldEntry> customFields(){
        if(customFieldValues == null){
            return Collections.emptyList();
        }

        return customFieldValues.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }
}
