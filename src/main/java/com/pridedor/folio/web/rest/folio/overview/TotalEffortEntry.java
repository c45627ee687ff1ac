/*
 * Holds a total effort value with its default value, label, description and edit flags.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TotalEffortEntry extends RestTemplate {

    @XmlElement
    public String name;

    @XmlElement
    public BigDecimal value;

    @XmlElement
    public BigDecimal defaultValue;

    @XmlElement
    public String description;

    @XmlElement
    public boolean canEdit;

    @XmlElement
    public boolean required;

    /**
     * Leaves canEdit and required false and every reference field null.
     */
    public TotalEffortEntry() {
    }

    /**
     * Giving a value also marks the entry editable and required. The other constructor leaves both
     * flags false.
     */
    public TotalEffortEntry(BigDecimal value) {
        this.value = value;
        this.canEdit = true;
        this.required = true;
    }
}
